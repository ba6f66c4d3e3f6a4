/*
 * Reply to an SRS callback: the single boolean becomes code 0 when allowed and 1 when denied.
 */
package cn.galtanex.applet.vmt.model.cb;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * srs回调响应：code为0时允许
 */
public class SrsCallbackResult {

    @Schema(description = "0-允许，其它-拒绝")
    private final int code;

    public SrsCallbackResult(boolean success) {
        this.code = success ? 0 : 1;
    }

    public int getCode() {
        return code;
    }
}
