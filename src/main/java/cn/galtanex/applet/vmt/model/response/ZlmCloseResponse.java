/*
 * Result of a ZLM close-stream call, mapped from JSON whose count fields use snake_case names.
 */
package cn.galtanex.applet.vmt.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

public class ZlmCloseResponse {

    @Schema(description = "响应码")
    private int code;
    @Schema(description = "筛选命中的流个数")
    @JsonProperty("count_hit")
    private int countHit;
    @Schema(description = "被关闭的流个数")
    @JsonProperty("count_closed")
    private int countClosed;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCountHit() {
        return countHit;
    }

    public void setCountHit(int countHit) {
        this.countHit = countHit;
    }

    /**
     * deleteZlm logs the request as failed when this is 0, even if countHit is nonzero, and also
     * when parsing yields null.
     */
    public int getCountClosed() {
        return countClosed;
    }

    public void setCountClosed(int countClosed) {
        this.countClosed = countClosed;
    }
}
