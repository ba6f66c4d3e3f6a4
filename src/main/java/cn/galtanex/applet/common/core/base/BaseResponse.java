/*
 * Generic reply envelope that Jackson writes with four fixed keys (bizStatus, traceId, errorInfo
 * and data), where data holds the business payload of whatever type T the caller picks.
 */
package cn.galtanex.applet.common.core.base;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 通用的响应信息
 *
 */
public class BaseResponse<T> {
    /**
     * Per its schema text, "00" marks success and "01" failure; it is a String, so compare it with
     * equals rather than as a number.
     */
    @JsonProperty("bizStatus")
    @Schema(description = "交易状态;00-成功 01-失败")
    private String bizStatus;

    @JsonProperty("traceId")
    @Schema(description = "链路 跟踪 id")
    private String traceId;

    @JsonProperty("errorInfo")
    @Schema(description = "错误信息描述")
    private ErrorInfo errorInfo;

    /**
     * Null until setData is called, so a failed reply can carry errorInfo with no data at all.
     */
    @JsonProperty("data")
    @Schema(description = "业务数据")
    private T data;

    public String getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
