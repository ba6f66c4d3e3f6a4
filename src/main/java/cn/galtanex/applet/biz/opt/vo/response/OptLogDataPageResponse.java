/*
 * Serializable page row for one operation or data log entry: who acted, from which department,
 * host and location, in which module and business type, by which request method, and with what
 * status. The businessType, optType and dataStatus fields hold two-digit string codes whose
 * meanings appear only in their schema descriptions; the String type does not restrict them.
 * Lombok @Data generates the accessors, and createdTime is written as yyyy-MM-dd HH:mm:ss.
 */
package cn.galtanex.applet.biz.opt.vo.response;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 操作、数据日志记录 分页返回参数
 */
@Data
@Schema(name = "OptLogDataPageResponse",description = "操作、数据日志记录 分页返回参数")
public class OptLogDataPageResponse implements Serializable {

    /**
     * Declared explicitly so the serialized form does not use a version derived from the class
     * shape.
     */
    private static final long serialVersionUID=1L;

    /**
     * 日志主键
     */
    @Schema(description = "日志主键")
    private String id;

    /**
     * 模块标题
     */
    @Schema(description = "模块标题")
    private String title;

    /**
     * 模块
     */
    @Schema(description = "模块")
    private String moduleName;

    /**
     * 业务类型;00其它 01新增 02修改 03删除
     */
    @Schema(description = "业务类型;00其它 01新增 02修改 03删除")
    private String businessType;

    /**
     * 请求方式
     */
    @Schema(description = "请求方式")
    private String requestMethod;

    /**
     * 操作类别;00其它 01后台用户 02手机端用户
     */
    @Schema(description = "操作类别;00其它 01后台用户 02手机端用户")
    private String optType;

    /**
     * 操作人员
     */
    @Schema(description = "操作人员")
    private String optName;

    /**
     * 部门名称
     */
    @Schema(description = "部门名称")
    private String deptName;

    /**
     * 主机地址
     */
    @Schema(description = "主机地址")
    private String optIp;
    /**
     * 操作地点
     */
    @Schema(description = "操作地点")
    private String optLocation;

    /**
     * 操作状态;00正常 01异常
     */
    @Schema(description = "操作状态;00正常 01异常")
    private String dataStatus;

    /**
     * 创建时间
     */
    @Schema(description = "创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createdTime;

}
