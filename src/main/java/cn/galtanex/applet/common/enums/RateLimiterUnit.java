package cn.galtanex.applet.common.enums;

/**
 * 限流时间单位
 */
public enum RateLimiterUnit {
    /**
     * 分钟
     */
    MINUTES
}
