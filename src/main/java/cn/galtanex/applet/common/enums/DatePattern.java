/*
 * Named date-time formats. CUSTOMIZE carries a null pattern, so its format has to come from
 * elsewhere.
 */
package cn.galtanex.applet.common.enums;

/**
 * 预定义时间格式
 */
public enum DatePattern {
    /**
     * 日期时间
     */
    DATE_TIME_PATTERN("yyyy-MM-dd HH:mm:ss"),
    /**
     * 自定义，由参数 utcPattern 提供
     */
    CUSTOMIZE(null);

    private final String pattern;

    DatePattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
