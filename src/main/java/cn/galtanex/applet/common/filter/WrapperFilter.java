/*
 * Servlet filter, run once per request, that passes later filters a wrapper caching the request
 * body, except for URL-encoded form and multipart requests.
 */
package cn.galtanex.applet.common.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.lang3.Strings;
import org.jetbrains.annotations.NotNull;
import org.springframework.http.MediaType;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 请求包装过滤器：请求体缓存到 WrapperRequest（表单与文件上传不缓存，由容器解析参数）
 */
public class WrapperFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(@NotNull HttpServletRequest request, @NotNull HttpServletResponse response,
                                    @NotNull FilterChain chain) throws ServletException, IOException {
        // Case-insensitive prefix match, so charset or boundary suffixes still match; a null
        // content type matches neither prefix, so that request is wrapped.
        boolean form = Strings.CI.startsWithAny(request.getContentType(),
                MediaType.APPLICATION_FORM_URLENCODED_VALUE, MediaType.MULTIPART_FORM_DATA_VALUE);
        // Form requests stay unwrapped so the container can still read their body when it parses
        // parameters.
        chain.doFilter(form ? request : new WrapperRequest(request), response);
    }
}
