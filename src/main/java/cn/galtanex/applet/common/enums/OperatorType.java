/*
 * Enumerates operator categories for operation logs, each holding the two-digit code that getCode
 * returns.
 */
package cn.galtanex.applet.common.enums;

/**
 * 操作日志操作类别;00其它 01后台用户 02手机端用户
 */
public enum OperatorType {
    OTHER("00"),
    MANAGE("01"),
    MOBILE("02");

    private final String code;

    OperatorType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
