/*
 * Kinds of data change, each exposing a two-digit code: "01" for add, "02" for update and "03" for
 * delete.
 */
package cn.galtanex.applet.opt.enums;

/**
 * 数据修改类型
 */
public enum ModeEnum {
    /**
     * 新增
     */
    ADD("01"),
    /**
     * 修改
     */
    UPDATE("02"),
    /**
     * 删除
     */
    DELETE("03");

    private final String code;

    ModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
