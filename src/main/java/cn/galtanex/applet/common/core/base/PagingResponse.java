/*
 * Paging metadata returned with list results: current page, page size, page count and total rows.
 * All are long values under fixed JSON names, and unset fields read as 0.
 */
package cn.galtanex.applet.common.core.base;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 通用的分页响应信息
 *
 */
public class PagingResponse {
    @JsonProperty("pageNum")
    @Schema(description = "分页当前页")
    private long pageNum;

    @JsonProperty("pageSize")
    @Schema(description = "分页大小")
    private long pageSize;

    /**
     * Stored as set, not computed from totalNum and pageSize.
     */
    @JsonProperty("pages")
    @Schema(description = "总页数")
    private long pages;

    @JsonProperty("totalNum")
    @Schema(description = "总条数")
    private long totalNum;

    public long getPageNum() {
        return pageNum;
    }

    public void setPageNum(long pageNum) {
        this.pageNum = pageNum;
    }

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public long getPages() {
        return pages;
    }

    public void setPages(long pages) {
        this.pages = pages;
    }

    public long getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(long totalNum) {
        this.totalNum = totalNum;
    }
}
