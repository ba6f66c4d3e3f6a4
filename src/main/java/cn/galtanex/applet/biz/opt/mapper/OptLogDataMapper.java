/*
 * Data-access interface for OptLogData. BaseMapper supplies generic CRUD, and the declared methods
 * add paged queries, a single-record detail query and two id-list lookups. Each method binds its
 * request object under the name "p", so statements refer to its fields as p.field. The paged
 * methods take a MyBatis-Plus Page whose values decide which slice the returned IPage holds.
 */
package cn.galtanex.applet.biz.opt.mapper;

import cn.galtanex.applet.biz.opt.entity.OptLogData;
import cn.galtanex.applet.biz.opt.vo.request.OptLogClearRequest;
import cn.galtanex.applet.biz.opt.vo.request.OptLogDataByBizIdPageRequest;
import cn.galtanex.applet.biz.opt.vo.request.OptLogDataPageRequest;
import cn.galtanex.applet.biz.opt.vo.response.OptLogDataByBizIdPageResponse;
import cn.galtanex.applet.biz.opt.vo.response.OptLogDataPageResponse;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OptLogDataMapper extends BaseMapper<OptLogData> {
    IPage<OptLogDataPageResponse> pageInfo(Page<OptLogDataPageResponse> page, @Param("p") OptLogDataPageRequest pageRequest);

    /**
     * 根据业务id查询操作记录
     */
    IPage<OptLogDataByBizIdPageResponse> logDataDetailByBizId(Page<OptLogDataByBizIdPageResponse> page, @Param("p") OptLogDataByBizIdPageRequest pageRequest);

    /**
     * Takes the by-business-id request object rather than a bare id string, so callers holding
     * only an id must wrap it first.
     */
    OptLogDataByBizIdPageResponse logDataDetailById(@Param("p") OptLogDataByBizIdPageRequest pageRequest);

    /**
     * Returns id strings selected by the criteria in the clear request.
     */
    List<String> idListInfo(@Param("p") OptLogClearRequest request);

    List<String> idListInfoByBizId(@Param("p") OptLogClearRequest request);
}
