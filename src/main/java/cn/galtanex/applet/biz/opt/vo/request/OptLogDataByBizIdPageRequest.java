/*
 * Query conditions for the log detail lookups: a single log by its id, or a page of logs for one
 * business record id.
 */
package cn.galtanex.applet.biz.opt.vo.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 根据业务id查询操作记录 查询条件
 */
@Data
public class OptLogDataByBizIdPageRequest {

    @Schema(description = "日志id")
    private String id;

    @Schema(description = "业务id（修改记录的主键或外键值）")
    private String bizId;
}
