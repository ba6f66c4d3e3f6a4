/*
 * Lock time granularities with their format strings. For example, DAY formats a time as yyyyMMdd,
 * so every instant on the same day yields the same text.
 */
package cn.galtanex.applet.common.enums;

/**
 * 分布锁调度的时间粒度
 */
public enum LockGranularityType {
    /**
     * 秒
     */
    SECOND("yyyyMMddHHmmss"),
    /**
     * 天
     */
    DAY("yyyyMMdd");

    private final String pattern;

    LockGranularityType(String pattern) {
        this.pattern = pattern;
    }

    /**
     * 时间粒度对应的时间格式
     */
    public String getPattern() {
        return pattern;
    }
}
