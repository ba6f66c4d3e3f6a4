/*
 * Deserialized body of the ZLM on_publish and on_play auth callbacks, one type for both; unknown
 * fields are ignored. params arrives without a leading '?', unlike SRS's param.
 */
package cn.galtanex.applet.vmt.model.cb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * zlm推/拉流鉴权回调（on_publish、on_play）参数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZlmCallbackPlayPublish {

    @Schema(description = "流id")
    private String stream;
    @Schema(description = "url参数，如 v=token（不带?）")
    private String params;

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
