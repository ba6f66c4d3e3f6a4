/*
 * Publish state of one SRS stream: whether a publisher is active, and that publisher's client id,
 * which corresponds to SrsClientResponse.id. Unknown fields are ignored.
 */
package cn.galtanex.applet.vmt.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * srs流的推流信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SrsStreamPublishResponse {

    @Schema(description = "是否正在推流")
    private boolean active;
    @Schema(description = "推流客户端id")
    private String cid;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
