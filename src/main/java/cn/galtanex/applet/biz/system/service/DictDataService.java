package cn.galtanex.applet.biz.system.service;

import cn.galtanex.applet.biz.system.entity.DictData;
import cn.galtanex.applet.biz.system.vo.request.DictDataPageRequest;
import cn.galtanex.applet.biz.system.vo.response.DictListResponse;
import cn.galtanex.applet.common.core.base.BaseResponse;
import cn.galtanex.applet.common.core.base.PagingRequest;
import cn.galtanex.applet.common.core.model.DictDataVo;

import com.baomidou.mybatisplus.spring.service.IService;

import java.util.List;
import java.util.Map;

/**
 * 字典数据表 Service接口
 *
 */
public interface DictDataService extends IService<DictData> {

    /**
     * 获取所有字典编码缓存
     * @return 结果
     */
    Map<String, List<DictDataVo>> allDictCache();

    /**
     * 指定类型字典列表
     * @param type 字典类型
     * @return 结果
     */
    List<DictListResponse> dictList(String type);

    /**
     * 指定类型字典列表
     * @param types 字典类型集合
     * @return 结果
     */
    Map<String, List<DictListResponse>> dictLists(List<String> types);

    /**
     * 字典编码分页
     * @param p 分页参数
     * @param request 筛选条件
     * @return 字典编码分页
     */
    BaseResponse<List<DictData>> dictDataPage(PagingRequest p, DictDataPageRequest request);
}
