/*
 * Error response body with code, message and request URL, each serialized under a fixed JSON name.
 * All values are set through setters, and none is required.
 */
package cn.galtanex.applet.common.core.base;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 错误信息描述
 *
 */
public class ErrorInfo {
    @JsonProperty("code")
    @Schema(description = "错误码")
    private String code;

    @JsonProperty("message")
    @Schema(description = "错误信息")
    private String message;

    @JsonProperty("url")
    @Schema(description = "请求地址")
    private String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
