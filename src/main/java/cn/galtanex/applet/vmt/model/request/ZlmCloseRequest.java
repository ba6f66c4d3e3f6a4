/*
 * Request body for closing a ZLM stream: the fields inherited from ZlmBaseRequest plus a force
 * flag, which the ZLM service sets to 1.
 */
package cn.galtanex.applet.vmt.model.request;

import io.swagger.v3.oas.annotations.media.Schema;

public class ZlmCloseRequest extends ZlmBaseRequest {

    @Schema(description = "是否强制关闭")
    private int force;

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }
}
