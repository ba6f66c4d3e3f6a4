/*
 * Filter for login-log queries. All fields are optional, the codes use the same two-digit strings
 * as LoginInfo, and the time bounds are date-time values.
 */
package cn.galtanex.applet.biz.system.vo.request;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录日志查询条件
 *
 */
@Getter
@Setter
public class LoginInfoPageListRequest {

    @Schema(description = "用户id")
    private String userId;

    @Schema(description = "登录账号（模糊）")
    private String account;

    @Schema(description = "登录IP地址")
    private String ipaddr;

    @Schema(description = "类型;00登录 01登出")
    private String loginType;

    @Schema(description = "状态;00成功 01失败")
    private String loginStatus;

    @Schema(description = "开始时间")
    private LocalDateTime beginTime;

    @Schema(description = "结束时间")
    private LocalDateTime endTime;
}
