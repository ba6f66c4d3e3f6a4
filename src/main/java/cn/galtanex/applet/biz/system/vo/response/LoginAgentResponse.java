/*
 * Client information about the request, filled by browserInfo. All fields stay null outside a
 * request, and browser and OS fall back to "Unknown".
 */
package cn.galtanex.applet.biz.system.vo.response;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录客户端信息
 *
 */
@Getter
@Setter
public class LoginAgentResponse {

    @Schema(description = "IP地址")
    private String ipaddr;

    @Schema(description = "地理地址")
    private String loginLocation;

    @Schema(description = "浏览器类型")
    private String browser;

    @Schema(description = "操作系统")
    private String os;
}
