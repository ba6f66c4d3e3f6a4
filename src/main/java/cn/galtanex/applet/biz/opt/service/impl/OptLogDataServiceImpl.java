/*
 * Reads and deletes operation and data log records. Single-record and paged lookups go through the
 * mapper, and each returned row gets its JSON diff text parsed into a diff object. clear picks the
 * matching log ids from the request's criteria. It then deletes the table and text child rows and
 * the log rows in batches, all inside one transaction.
 */
package cn.galtanex.applet.biz.opt.service.impl;

import cn.galtanex.applet.biz.opt.entity.OptLogData;
import cn.galtanex.applet.biz.opt.entity.OptLogTable;
import cn.galtanex.applet.biz.opt.entity.OptLogText;
import cn.galtanex.applet.biz.opt.mapper.OptLogDataMapper;
import cn.galtanex.applet.biz.opt.service.OptLogDataService;
import cn.galtanex.applet.biz.opt.service.OptLogTableService;
import cn.galtanex.applet.biz.opt.service.OptLogTextService;
import cn.galtanex.applet.biz.opt.vo.request.OptLogClearRequest;
import cn.galtanex.applet.biz.opt.vo.request.OptLogDataByBizIdPageRequest;
import cn.galtanex.applet.biz.opt.vo.request.OptLogDataPageRequest;
import cn.galtanex.applet.biz.opt.vo.response.OptLogDataByBizIdPageResponse;
import cn.galtanex.applet.biz.opt.vo.response.OptLogDataPageResponse;
import cn.galtanex.applet.common.core.base.BasePageResponse;
import cn.galtanex.applet.common.core.base.PagingRequest;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.MsgUtil;
import cn.galtanex.applet.opt.module.OptLogDiffTable;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.spring.service.impl.ServiceImpl;

import jakarta.annotation.Resource;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 操作、数据日志记录 查询与清理
 */
@Service
public class OptLogDataServiceImpl extends ServiceImpl<OptLogDataMapper, OptLogData> implements OptLogDataService {

    /**
     * 一次删除的日志条数
     */
    private static final int DELETE_SIZE = 500;

    /**
     * Deletes child table rows keyed by log id during clear.
     */
    @Resource
    private OptLogTableService logTableService;
    /**
     * Deletes child text rows keyed by log id during clear.
     */
    @Resource
    private OptLogTextService textService;

    @Override
    public OptLogDataByBizIdPageResponse logDataDetailById(String id) {
        // The mapper query takes the by-business-id request type, so only its id is filled here
        // and bizId stays null.
        OptLogDataByBizIdPageRequest request = new OptLogDataByBizIdPageRequest();
        request.setId(id);
        OptLogDataByBizIdPageResponse response = getBaseMapper().logDataDetailById(request);
        // The mapper returns null when no log matches, so setDiff runs only on a found row.
        if (response != null) {
            setDiff(response);
        }
        return response;
    }

    @Override
    public BasePageResponse<List<OptLogDataByBizIdPageResponse>> logDataDetailByBizId(PagingRequest pagingRequest, OptLogDataByBizIdPageRequest request) {
        // MsgUtil.page runs the mapper query with the paging settings. The diff is filled on each
        // row in place, because the page's data list is the same list that gets returned.
        BasePageResponse<List<OptLogDataByBizIdPageResponse>> response = MsgUtil.page(pagingRequest, request, getBaseMapper()::logDataDetailByBizId);
        if (response.getData() != null) {
            response.getData().forEach(this::setDiff);
        }
        return response;
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public void clear(OptLogClearRequest clearRequest) {
        // A non-blank bizId takes precedence. The id, the bendt cutoff and the clearAll flag are
        // only considered when bizId is blank.
        List<String> ids;
        if (StringUtils.isNotBlank(clearRequest.getBizId())) {
            ids = getBaseMapper().idListInfoByBizId(clearRequest);
        } else if (StringUtils.isNotBlank(clearRequest.getId()) || clearRequest.getBendt() != null || clearRequest.isClearAll()) {
            ids = getBaseMapper().idListInfo(clearRequest);
        } else {
            // A request with no criteria at all deletes nothing, so an empty request cannot wipe
            // the whole log.
            return;
        }
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        // Splits the ids into batches of DELETE_SIZE to bound each IN list. For example, 1200 ids
        // become three batches of 500, 500 and 200. Within each batch the child table and text
        // rows go before the log rows. Because rollbackFor is Throwable, a failure in any batch
        // rolls back all earlier batches.
        for (List<String> part : ListUtils.partition(ids, DELETE_SIZE)) {
            logTableService.remove(Wrappers.<OptLogTable>lambdaQuery().in(OptLogTable::getLogId, part));
            textService.remove(Wrappers.<OptLogText>lambdaQuery().in(OptLogText::getLogId, part));
            removeByIds(part);
        }
    }

    @Override
    public BasePageResponse<List<OptLogDataPageResponse>> pageInfo(PagingRequest pagingRequest, OptLogDataPageRequest optLogDataPageRequest) {
        return MsgUtil.page(pagingRequest, optLogDataPageRequest, getBaseMapper()::pageInfo);
    }

    /**
     * Parses jsonDiff only when it is non-blank. A blank or null jsonDiff leaves diff unset rather
     * than parsing an empty document.
     */
    private void setDiff(OptLogDataByBizIdPageResponse response) {
        if (StringUtils.isNotBlank(response.getJsonDiff())) {
            response.setDiff(JsonUtil.toPojo(response.getJsonDiff(), OptLogDiffTable.class));
        }
    }
}
