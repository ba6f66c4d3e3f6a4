/*
 * Serializable record of a token issued for a stream. It is stored in Redis so that media-server
 * callbacks can be checked against it, and startTime keeps the issue time in milliseconds.
 */
package cn.galtanex.applet.vmt.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * 流媒体服务回调校验token，存于redis
 */
public class CallbackToken implements Serializable {

    /**
     * A fixed serialVersionUID keeps tokens already serialized in Redis readable after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    @Schema(description = "流ID")
    private String streamId;
    @Schema(description = "token")
    private String token;
    @Schema(description = "签发时间（毫秒）")
    private long startTime;

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
