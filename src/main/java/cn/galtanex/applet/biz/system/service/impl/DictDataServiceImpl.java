/*
 * Serves dictionary data for caching, lookup and paging. allDictCache groups every cached entry by
 * dictionary type. dictLists loads the active entries of the requested types, sorted by dictSort,
 * and reduces each to its value and label. dictList is the single-type case of dictLists. Paging
 * goes through MsgUtil.page with the mapper's page query.
 */
package cn.galtanex.applet.biz.system.service.impl;

import cn.galtanex.applet.biz.system.entity.DictData;
import cn.galtanex.applet.biz.system.mapper.DictDataMapper;
import cn.galtanex.applet.biz.system.service.DictDataService;
import cn.galtanex.applet.biz.system.vo.request.DictDataPageRequest;
import cn.galtanex.applet.biz.system.vo.response.DictListResponse;
import cn.galtanex.applet.common.core.base.BaseResponse;
import cn.galtanex.applet.common.core.base.PagingRequest;
import cn.galtanex.applet.common.core.model.DictDataVo;
import cn.galtanex.applet.common.utils.MsgUtil;

import com.baomidou.mybatisplus.spring.service.impl.ServiceImpl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 字典数据表 Service实现
 */
@Service
public class DictDataServiceImpl extends ServiceImpl<DictDataMapper, DictData> implements DictDataService {

    @Override
    public Map<String, List<DictDataVo>> allDictCache() {
        // A LinkedHashMap keeps the types in the order they first appear in the mapper's result,
        // and entries within a type keep their row order.
        return baseMapper.dictCache().stream()
                .collect(Collectors.groupingBy(DictDataVo::getDictType, LinkedHashMap::new, Collectors.toList()));
    }

    @Override
    public List<DictListResponse> dictList(String type) {
        // A type with no active entries gives an empty list instead of null. A null type throws
        // NullPointerException from List.of.
        return this.dictLists(List.of(type)).getOrDefault(type, List.of());
    }

    @Override
    public Map<String, List<DictListResponse>> dictLists(List<String> types) {
        // Only entries with dataStatus "00" are returned, sorted ascending by dictSort. The
        // LinkedHashMap grouping keeps that order within each type. Requested types with no
        // matching rows are absent from the map, not mapped to empty lists.
        return this.lambdaQuery().in(DictData::getDictType, types).eq(DictData::getDataStatus, "00")
                .orderByAsc(DictData::getDictSort).list().stream()
                .collect(Collectors.groupingBy(DictData::getDictType, LinkedHashMap::new,
                        Collectors.mapping(d -> {
                            DictListResponse r = new DictListResponse();
                            r.setDictValue(d.getDictValue());
                            r.setDictLabel(d.getDictLabel());
                            return r;
                        }, Collectors.toList())));
    }

    @Override
    public BaseResponse<List<DictData>> dictDataPage(PagingRequest p, DictDataPageRequest request) {
        return MsgUtil.page(p, request, baseMapper::pageDictData);
    }
}
