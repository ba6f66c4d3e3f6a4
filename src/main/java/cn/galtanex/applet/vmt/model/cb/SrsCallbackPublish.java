/*
 * Deserialized body of the SRS on_publish callback, keeping only the stream id and the URL query.
 * Unknown fields are ignored rather than failing. SrsCallbackPlay extends it to reuse the same
 * fields for on_play.
 */
package cn.galtanex.applet.vmt.model.cb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * srs 推流回调（on_publish）参数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SrsCallbackPublish {

    @Schema(description = "流id")
    private String stream;
    /**
     * The leading '?' makes this differ from ZLM's params field, which has none.
     */
    @Schema(description = "url参数，如 ?v=token")
    private String param;

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
