/*
 * Wraps each method annotated with RedissonLock in a Redisson distributed lock. The advice builds
 * a name from the join point and a key from the annotation's expression, then asks scheduled()
 * whether this call may run at all. If it may, it tries the lock and proceeds only when the lock
 * is acquired. When scheduling is on, a Redis flag per method and time bucket stands between
 * callers and the lock. Calls that are skipped, or that fail to lock, return null.
 */
package cn.galtanex.applet.common.aspectj;

import cn.galtanex.applet.common.annotation.RedissonLock;
import cn.galtanex.applet.common.enums.LockGranularityType;
import cn.galtanex.applet.common.utils.DateUtil;
import cn.galtanex.applet.common.utils.OsUtil;
import cn.galtanex.applet.common.utils.PojoWebUtil;
import cn.galtanex.applet.common.utils.RedisUtil;

import jakarta.annotation.Resource;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * redis分布锁切面(基于redisson)
 */
@Order(1)
@Aspect
@Component
public class RedissonLockAspect {
    @Resource
    private RedissonClient redissonClient;
    private final Logger log = LoggerFactory.getLogger(RedissonLockAspect.class);

    @Around("@annotation(rl)")
    public Object around(ProceedingJoinPoint jp, RedissonLock rl) throws Throwable {
        Object obj = null;
        String name = PojoWebUtil.methodKey(jp, "_");
        String key = rl.key();
        if (StringUtils.isBlank(key)) {
            // A blank key becomes the constant "@", so every call of the same method shares one
            // lock.
            key = "@";
        } else {
            key = PojoWebUtil.getElValue(jp, key);
        }
        // 是否执行，未开启调度时为true
        boolean execute = this.scheduled(rl, name);
        // When false, the method body is never run and the null from above is returned.
        if (execute) {
            String redisKey = String.format("jby:biz:redisson_key:%s:%s", name, key);
            RLock lock = null;
            try {
                lock = redissonClient.getLock(redisKey);
                boolean hasLock = false;
                if (lock != null) {
                    // Waits at most waitTime seconds; once held, Redisson drops the lock after
                    // leaseTime seconds even if unlock is never reached; both default to 10.
                    hasLock = lock.tryLock(rl.waitTime(), rl.leaseTime(), TimeUnit.SECONDS);
                }

                String ip = OsUtil.getHostIp();
                if (hasLock) {
                    log.info("{}获取到锁，{}，执行后续任务", ip, redisKey);
                    obj = jp.proceed();
                } else {
                    // Failing to lock is only logged; the target method is not called and the
                    // caller receives null.
                    log.error("{}没有获取到锁，{}", ip, redisKey);
                }
            } finally {
                // 只释放当前线程持有的锁
                if (lock != null && lock.isLocked() && lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
        }
        return obj;
    }

    /**
     * 是否执行调用，此方法用于定时器的计算，同一时间粒度内只执行一次
     */
    private boolean scheduled(RedissonLock lock, String name) {
        // Without scheduling, every call goes on to the lock step.
        if (!lock.scheduled()) {
            return true;
        }
        // 获取粒度的时间值
        LockGranularityType type = lock.granularity();
        String time;
        // DAY formats only the date, and other granularities format a date-time, each with the
        // type's own pattern.
        if (type == LockGranularityType.DAY) {
            time = DateUtil.formatDate(LocalDate.now(), type.getPattern());
        } else {
            time = DateUtil.formatDateTime(LocalDateTime.now(), type.getPattern());
        }
        // The method name and the time bucket together form the key, so calls to the same method
        // in the same bucket, from any node, contend for one flag; a call in the next bucket gets
        // a fresh key.
        String flagKey = String.format("jby:biz:redisson_flag:%s:%s", name, time);
        return RedisUtil.setIfAbsentObject(flagKey, "true", Duration.ofDays(1));
    }
}
