/*
 * Extends BaseResponse with a paging object written under the JSON key "page", so a list reply
 * carries status, trace id, error info, data and paging in one body.
 */
package cn.galtanex.applet.common.core.base;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * @className: BasePageResponse
 * @description: 分页响应
 */
public class BasePageResponse<T> extends BaseResponse<T> {
    /**
     * 分页信息
     */
    @JsonProperty("page")
    @Schema(description = "分页信息")
    private PagingResponse page;

    public PagingResponse getPage() {
        return page;
    }

    public void setPage(PagingResponse page) {
        this.page = page;
    }
}
