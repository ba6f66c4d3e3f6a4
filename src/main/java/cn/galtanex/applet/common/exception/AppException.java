/*
 * Unchecked exception that carries an error code, which doubles as the exception message, plus
 * arguments for building the localized text. The parameter array is never null: it is empty when
 * no arguments are given, when a null array is passed, or when a cause is given.
 */
package cn.galtanex.applet.common.exception;

/**
 * 业务异常，code 为国际化信息的错误码，params 为信息参数
 *
 */
public class AppException extends RuntimeException {

    /**
     * 错误码
     */
    private final String code;
    /**
     * 错误信息参数
     */
    private final Object[] parameters;

    public AppException(String code) {
        // The Throwable cast picks the cause constructor over the varargs one, so parameters end
        // up as an empty array.
        this(code, (Throwable) null);
    }

    public AppException(String code, Object... parameters) {
        super(code);
        this.code = code;
        this.parameters = parameters == null ? new Object[0] : parameters;
    }

    public AppException(String code, Throwable cause) {
        super(code, cause);
        this.code = code;
        this.parameters = new Object[0];
    }

    public String getCode() {
        return code;
    }

    public Object[] getParameters() {
        return parameters;
    }
}
