/*
 * Service contract for operation log records, built on MyBatis-Plus IService for OptLogData.
 * Beyond generic CRUD it adds a lookup of one record by id, a paged lookup by business id, a paged
 * general listing, and a clear operation driven by a request object.
 */
package cn.galtanex.applet.biz.opt.service;

import cn.galtanex.applet.biz.opt.entity.OptLogData;
import cn.galtanex.applet.biz.opt.vo.request.OptLogClearRequest;
import cn.galtanex.applet.biz.opt.vo.request.OptLogDataByBizIdPageRequest;
import cn.galtanex.applet.biz.opt.vo.request.OptLogDataPageRequest;
import cn.galtanex.applet.biz.opt.vo.response.OptLogDataByBizIdPageResponse;
import cn.galtanex.applet.biz.opt.vo.response.OptLogDataPageResponse;
import cn.galtanex.applet.common.core.base.BasePageResponse;
import cn.galtanex.applet.common.core.base.PagingRequest;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface OptLogDataService extends IService<OptLogData> {
    OptLogDataByBizIdPageResponse logDataDetailById(String id);

    /**
     * The PagingRequest carries the paging values and the second argument the filter. Each page of
     * rows comes back wrapped in a BasePageResponse.
     */
    BasePageResponse<List<OptLogDataByBizIdPageResponse>> logDataDetailByBizId(PagingRequest paging, OptLogDataByBizIdPageRequest bizId);

    void clear(OptLogClearRequest request);

    BasePageResponse<List<OptLogDataPageResponse>> pageInfo(PagingRequest paging, OptLogDataPageRequest pageRequest);
}
