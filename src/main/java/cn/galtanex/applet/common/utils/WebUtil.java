package cn.galtanex.applet.common.utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 请求上下文工具
 */
public class WebUtil {

    private WebUtil() {
    }

    /**
     * 当前请求，没有请求上下文时返回null
     */
    public static HttpServletRequest request() {
        ServletRequestAttributes attributes = attributes();
        // Null outside a servlet request thread, for example in scheduled tasks.
        return attributes == null ? null : attributes.getRequest();
    }

    /**
     * 当前响应，没有请求上下文时返回null
     */
    public static HttpServletResponse response() {
        ServletRequestAttributes attributes = attributes();
        return attributes == null ? null : attributes.getResponse();
    }

    /**
     * 读取请求体（请求体需已缓存，见 WrapperRequest）
     *
     * @param request 请求
     * @return 请求体
     */
    public static String getBodyString(HttpServletRequest request) {
        String encoding = request.getCharacterEncoding();
        // Falls back to UTF-8 when the request declares no encoding. An unknown encoding name
        // makes Charset.forName throw.
        Charset charset = StringUtils.isBlank(encoding) ? StandardCharsets.UTF_8 : Charset.forName(encoding);
        try {
            // Reads the stream to its end, so a second read gets data only if the body was cached.
            return new String(request.getInputStream().readAllBytes(), charset);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ServletRequestAttributes attributes() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Non-servlet request attributes are treated the same as having no request.
        return attributes instanceof ServletRequestAttributes sra ? sra : null;
    }

    /**
     * 请求来源地址（经过代理时取转发头的第一个）
     */
    public static String ip(HttpServletRequest request) {
        for (String header : new String[]{"X-Forwarded-For", "X-Real-IP"}) {
            String ip = request.getHeader(header);
            // The literal "unknown" is skipped, just like a blank header.
            if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                return StringUtils.trim(StringUtils.substringBefore(ip, ","));
            }
        }
        return request.getRemoteAddr();
    }
}
