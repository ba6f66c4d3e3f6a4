package cn.galtanex.applet.common.annotation;

import cn.galtanex.applet.common.enums.RateLimiterUnit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 限流注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RateLimiter {
    /**
     * 标识ID
     */
    String id() default "";

    /**
     * 限流的key
     */
    String key() default "";

    /**
     * 限流数字
     */
    int limit() default 60;

    /**
     * 限流时间单位
     */
    RateLimiterUnit unit() default RateLimiterUnit.MINUTES;
}
