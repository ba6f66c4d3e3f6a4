/*
 * Generic request envelope whose business payload sits under the JSON key params; @Valid cascades
 * bean validation into that payload.
 */
package cn.galtanex.applet.common.core.base;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

/**
 * 通用的请求信息
 *
 */
public class BaseRequest<T> {
    /**
     * 业务参数
     */
    @Valid
    @JsonProperty("params")
    @Schema(description = "业务参数")
    private T params;

    public T getParams() {
        return params;
    }

    public void setParams(T params) {
        this.params = params;
    }
}
