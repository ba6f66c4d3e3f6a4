/*
 * Holds the page number and page size a client sends, with getters that fill in defaults when
 * either is missing.
 */
package cn.galtanex.applet.common.core.base;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 通用的分页请求信息
 *
 */
public class PagingRequest {
    @JsonProperty("pageNum")
    @Schema(description = "分页当前页")
    private Long pageNum;

    @JsonProperty("pageSize")
    @Schema(description = "分页大小")
    private Long pageSize;

    /**
     * Writes the default back into the field, so a request without pageNum reads as page 1 now and
     * on every later read.
     */
    public Long getPageNum() {
        if (pageNum == null) {
            pageNum = 1L;
        }
        return pageNum;
    }

    public void setPageNum(Long pageNum) {
        this.pageNum = pageNum;
    }

    public Long getPageSize() {
        if (pageSize == null) {
            pageSize = 10L;
        }
        return pageSize;
    }

    /**
     * Takes a primitive long, so this setter can never reset the size to null; the default of 10
     * applies only while it was never set.
     */
    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

}
