/*
 * Extends the generic request type with a PagingRequest field, whose getters fall back to page 1
 * and size 10 when the client leaves them unset.
 */
package cn.galtanex.applet.common.core.base;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 通用的分页请求
 *
 */
public class BasePageRequest<T> extends BaseRequest<T> {
    /**
     * 分页信息
     */
    @Schema(description = "分页对象")
    private PagingRequest page;

    public PagingRequest getPage() {
        return page;
    }

    public void setPage(PagingRequest page) {
        this.page = page;
    }

}
