/*
 * Immutable bundle of what an error writer needs: code, exception, request, optional response,
 * message parameters and two output switches. It is created only through the nested Builder. The
 * Builder's three constructors fix the required values, and debug and closeCause adjust the
 * switches before build.
 */
package cn.galtanex.applet.common.core.model;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * 错误信息输出参数
 *
 */
public class ErrorMsgInfo {
    /**
     * 错误码
     */
    private final String code;
    /**
     * 异常
     */
    private final Exception exp;
    /**
     * 请求
     */
    private final HttpServletRequest request;
    /**
     * 响应
     */
    private final HttpServletResponse response;
    /**
     * 错误信息参数
     */
    private final Object[] params;
    /**
     * 是否输出异常原始信息
     */
    private final boolean debug;
    /**
     * 是否打印异常堆栈
     */
    private final boolean printCause;

    private ErrorMsgInfo(Builder builder) {
        this.code = builder.code;
        this.exp = builder.exp;
        this.request = builder.request;
        this.response = builder.response;
        // The params array reference is kept as passed, not copied.
        this.params = builder.params;
        // debug survives only when an exception exists; for example, debug(true) with a null
        // exception yields isDebug false.
        this.debug = builder.debug && builder.exp != null;
        this.printCause = builder.printCause;
    }

    public String getCode() {
        return code;
    }

    public Exception getExp() {
        return exp;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public Object[] getParams() {
        return params;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isPrintCause() {
        return printCause;
    }

    /**
     * 构造器
     */
    public static class Builder {
        private final String code;
        private final Exception exp;
        private final HttpServletRequest request;
        private final HttpServletResponse response;
        private final Object[] params;
        /**
         * Defaults: raw exception detail is hidden, and the stack trace is printed.
         */
        private boolean debug = false;
        private boolean printCause = true;

        /**
         * For errors without an exception. exp becomes null, which also forces debug off, and
         * params becomes an empty array because the five-argument constructor is chosen with no
         * varargs.
         */
        public Builder(String code, HttpServletRequest request, HttpServletResponse response) {
            this(code, null, request, response);
        }

        /**
         * The response is left null, and the trailing arguments become the message parameters.
         */
        public Builder(String code, Exception exp, HttpServletRequest request, Object... params) {
            this(code, exp, request, null, params);
        }

        public Builder(String code, Exception exp, HttpServletRequest request, HttpServletResponse response, Object... params) {
            this.code = code;
            this.exp = exp;
            this.request = request;
            this.response = response;
            this.params = params;
        }

        /**
         * 输出异常原始信息（有异常时）
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * 不打印异常堆栈
         */
        public Builder closeCause() {
            this.printCause = false;
            return this;
        }

        /**
         * Each call creates a new ErrorMsgInfo from the builder's current values, so the builder
         * can be reused.
         */
        public ErrorMsgInfo build() {
            return new ErrorMsgInfo(this);
        }
    }
}
