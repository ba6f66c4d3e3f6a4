/*
 * Request wrapper that reads the whole body once, when it is constructed, and serves it from
 * memory so it can be read more than once.
 */
package cn.galtanex.applet.common.filter;

import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 缓存请求体的请求包装，可重复读取
 */
public class WrapperRequest extends HttpServletRequestWrapper {

    private final byte[] body;

    public WrapperRequest(HttpServletRequest request) throws IOException {
        super(request);
        // Drains the original stream here, so from then on the body is only available through this
        // wrapper.
        this.body = request.getInputStream().readAllBytes();
    }

    @Override
    public ServletInputStream getInputStream() {
        // Each call builds a new WrapperInputStream over the same cached bytes.
        return new WrapperInputStream(body);
    }

    @Override
    public BufferedReader getReader() {
        // Always decodes as UTF-8, whatever character encoding the request declares.
        return new BufferedReader(new InputStreamReader(this.getInputStream(), StandardCharsets.UTF_8));
    }
}
