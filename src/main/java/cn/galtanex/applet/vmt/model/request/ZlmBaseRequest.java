/*
 * Common parameters for ZLM HTTP API calls: the API secret plus optional filters by protocol,
 * vhost, app and stream. @JsonInclude(NON_NULL) leaves unset fields out of the JSON, so a null
 * filter is simply absent rather than sent as null.
 */
package cn.galtanex.applet.vmt.model.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * zlm接口基础参数，为空的筛选条件不传
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ZlmBaseRequest {

    @Schema(description = "api操作密钥")
    private String secret;
    /**
     * This is the protocol name such as rtmp; it is unrelated to any JSON schema.
     */
    @Schema(description = "协议，如 rtmp、rtsp")
    private String schema;
    @Schema(description = "虚拟主机")
    private String vhost;
    @Schema(description = "应用名")
    private String app;
    @Schema(description = "流id")
    private String stream;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getVhost() {
        return vhost;
    }

    public void setVhost(String vhost) {
        this.vhost = vhost;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }
}
