/*
 * Row of the login-log list with the same fields as LoginInfo, returned by both the paged and
 * unpaged queries. The codes use the same two-digit strings, and loginTime is the server time
 * recorded at insert.
 */
package cn.galtanex.applet.biz.system.vo.response;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录日志列表
 *
 */
@Getter
@Setter
public class LoginInfoPageListResponse {

    @Schema(description = "日志id")
    private String infoId;

    @Schema(description = "用户id")
    private String userId;

    @Schema(description = "登录账号")
    private String account;

    @Schema(description = "类型;00登录 01登出")
    private String loginType;

    @Schema(description = "状态;00成功 01失败")
    private String loginStatus;

    @Schema(description = "登录IP地址")
    private String ipaddr;

    @Schema(description = "登录地点")
    private String loginLocation;

    @Schema(description = "浏览器类型")
    private String browser;

    @Schema(description = "操作系统")
    private String os;

    @Schema(description = "提示消息")
    private String msg;

    @Schema(description = "访问时间")
    private LocalDateTime loginTime;
}
