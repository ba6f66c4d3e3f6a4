package cn.galtanex.applet.common.annotation;

import cn.galtanex.applet.common.enums.LockGranularityType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * redis分布锁注解(基于redisson)
 * 通常用于定时任务防止并发使用
 *
 * @see cn.galtanex.applet.common.aspectj.RedissonLockAspect 处理切面
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedissonLock {
    /**
     * rediskey，这个key的值是使用el表达式获取的；为空时使用 @
     */
    String key() default "";

    /**
     * 等待锁的最长时间(默认10秒)
     */
    int waitTime() default 10;

    /**
     * 自动解锁时间(默认10秒)
     */
    int leaseTime() default 10;

    /**
     * 开启调度(默认为false)
     */
    boolean scheduled() default false;

    /**
     * 当scheduled等于true的时候，需要用到该属性。
     * 在缓存中声明的时间粒度
     *
     * @see cn.galtanex.applet.common.enums.LockGranularityType
     */
    LockGranularityType granularity() default LockGranularityType.SECOND;
}
