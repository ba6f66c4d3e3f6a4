/*
 * Paged filter for operation and data logs. Type and status filters are two-digit string codes,
 * and the date bounds are yyyy-MM-dd strings rather than date types.
 */
package cn.galtanex.applet.biz.opt.vo.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 操作、数据日志记录 分页查询条件
 */
@Data
public class OptLogDataPageRequest {

    @Schema(description = "模块标题")
    private String title;

    @Schema(description = "模块")
    private String moduleName;

    @Schema(description = "业务类型;00其它 01新增 02修改 03删除")
    private String businessType;

    @Schema(description = "操作类别;00其它 01后台用户 02手机端用户")
    private String optType;

    @Schema(description = "操作人员")
    private String optName;

    @Schema(description = "操作状态;00正常 01异常")
    private String dataStatus;

    @Schema(description = "开始日期 yyyy-MM-dd")
    private String beginTime;

    @Schema(description = "结束日期 yyyy-MM-dd")
    private String endTime;
}
