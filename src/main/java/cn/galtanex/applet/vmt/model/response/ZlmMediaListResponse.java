/*
 * One entry from ZLM getMediaList. A stream is identified by app, stream, protocol and vhost, and
 * the entry carries the viewer count for that protocol. Unknown fields are ignored.
 */
package cn.galtanex.applet.vmt.model.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * zlm流列表（getMediaList）中的一项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZlmMediaListResponse {

    @Schema(description = "应用名")
    private String app;
    @Schema(description = "流id")
    private String stream;
    @Schema(description = "协议")
    private String schema;
    @Schema(description = "虚拟主机")
    private String vhost;
    /**
     * Boxed, so it is null when the field is missing, and unboxing it directly would throw
     * NullPointerException. The count covers one protocol, so a stream listed under several
     * protocols has a separate count in each entry.
     */
    @Schema(description = "本协议观看人数")
    private Integer readerCount;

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

    public Integer getReaderCount() {
        return readerCount;
    }

    public void setReaderCount(Integer readerCount) {
        this.readerCount = readerCount;
    }
}
