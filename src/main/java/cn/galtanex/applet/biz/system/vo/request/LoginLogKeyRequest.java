/*
 * Identifies a login attempt in the failure log; its key is stored as the account.
 */
package cn.galtanex.applet.biz.system.vo.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录日志记录的标识（登录账号或登录参数）
 *
 */
@Getter
@Setter
public class LoginLogKeyRequest {

    @Schema(description = "登录标识")
    private String key;
}
