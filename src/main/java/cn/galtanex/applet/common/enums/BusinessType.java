/*
 * Operation log business types, each paired with the two-digit code returned by getCode; for
 * example, UPDATE maps to 02.
 */
package cn.galtanex.applet.common.enums;

/**
 * 操作日志业务类型;00其它 01新增 02修改 03删除
 */
public enum BusinessType {
    OTHER("00"),
    ADD("01"),
    UPDATE("02"),
    DELETE("03");

    private final String code;

    BusinessType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
