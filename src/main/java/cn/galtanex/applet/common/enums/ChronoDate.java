package cn.galtanex.applet.common.enums;

/**
 * 日期区间的时间粒度
 */
public enum ChronoDate {
    /**
     * 年
     */
    YEARS,
    /**
     * 上半年
     */
    FIRST_HALF_YEAR,
    /**
     * 下半年
     */
    NEXT_HALF_YEAR,
    /**
     * 季度
     */
    QUARTER,
    /**
     * 月
     */
    MONTHS,
    /**
     * 周
     */
    WEEKS,
    /**
     * 天
     */
    DAYS
}
