/*
 * Reply to a ZLM auth callback: success gives code 0 with "success", while failure gives code -1
 * with a token-check message, so every denial is reported as a token failure.
 */
package cn.galtanex.applet.vmt.model.cb;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * zlm回调响应：code为0时允许
 */
public class ZlmCallbackResult {

    @Schema(description = "0-允许，其它-拒绝")
    private final int code;
    @Schema(description = "描述")
    private final String msg;

    public ZlmCallbackResult(boolean success) {
        this.code = success ? 0 : -1;
        this.msg = success ? "success" : "token校验失败";
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
