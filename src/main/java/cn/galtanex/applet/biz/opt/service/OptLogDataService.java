/*
 * Service for the main operation log records. Besides the generic MyBatis-Plus IService CRUD,
 * whose save is used by saveLog, it declares a lookup of one log by id, a paged lookup by business
 * id, a paged listing, and a clear operation driven by a request.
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

import com.baomidou.mybatisplus.spring.service.IService;

import java.util.List;

public interface OptLogDataService extends IService<OptLogData> {

    /**
     * 日志查询
     */
    OptLogDataByBizIdPageResponse logDataDetailById(String id);

    /**
     * 根据业务id查询日志列表
     */
    BasePageResponse<List<OptLogDataByBizIdPageResponse>> logDataDetailByBizId(PagingRequest pagingRequest, OptLogDataByBizIdPageRequest request);

    /**
     * Takes its criteria from OptLogClearRequest and returns nothing.
     */
    void clear(OptLogClearRequest clearRequest);

    /**
     * 获取日志列表
     */
    BasePageResponse<List<OptLogDataPageResponse>> pageInfo(PagingRequest pagingRequest, OptLogDataPageRequest optLogDataPageRequest);
}
