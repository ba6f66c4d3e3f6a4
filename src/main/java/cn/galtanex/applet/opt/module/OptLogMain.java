/*
 * Describes one logged operation as a plain Lombok data holder: where it sits in the application,
 * how it was requested, from which host and place, the request and result as JSON text, and any
 * error. Business and operation types are two-digit string codes, as listed on their fields, so
 * they compare as text.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 操作日志记录表
 *
 */
@Data
public class OptLogMain {

    /**
     * 模块
     */
    @Schema(description = "模块")
    private String moduleName;

    /**
     * 模块标题
     */
    @Schema(description = "模块标题")
    private String title;

    /**
     * 方法名称
     */
    @Schema(description = "方法名称")
    private String methodName;

    /**
     * 业务类型;00其它 01新增 02修改 03删除
     */
    @Schema(description = "业务类型;00其它 01新增 02修改 03删除")
    private String businessType;

    /**
     * 操作类别;00其它 01后台用户 02手机端用户
     */
    @Schema(description = "操作类别;00其它 01后台用户 02手机端用户")
    private String optType;

    /**
     * 请求URL
     */
    @Schema(description = "请求URL")
    private String optUrl;

    /**
     * 请求方式
     */
    @Schema(description = "请求方式")
    private String requestMethod;

    /**
     * 保存请求参数
     */
    @Schema(description = "保存请求参数")
    private boolean saveParams;

    /**
     * Unlike the other fields, this holds a Class object rather than text.
     */
    @Schema(description = "映射关系")
    private Class<?> tie;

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
     * 请求参数
     */
    @Schema(description = "请求参数")
    private String jsonParam;

    /**
     * 返回参数
     */
    @Schema(description = "返回参数")
    private String jsonResult;

    /**
     * 错误消息
     */
    @Schema(description = "错误消息")
    private String errorMsg;
}
