/*
 * Subclass of AppException with the same three constructors, each passing its arguments straight
 * to the matching superclass constructor.
 */
package cn.galtanex.applet.common.exception;

/**
 * 业务异常（兼容原有设计，与 AppException 相同处理）
 *
 */
public class CavException extends AppException {

    public CavException(String code) {
        super(code);
    }

    public CavException(String code, Object... parameters) {
        super(code, parameters);
    }

    public CavException(String code, Throwable cause) {
        super(code, cause);
    }
}
