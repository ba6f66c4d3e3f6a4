package cn.galtanex.applet.common.utils;

import java.time.Duration;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池工具
 */
public class ThreadPool {

    private static final Logger log = LoggerFactory.getLogger(ThreadPool.class);

    private ThreadPool() {
    }

    /**
     * 单线程的定时任务线程池（守护线程）
     *
     * @param threadName 线程名称
     * @return 线程池
     */
    public static ScheduledThreadPoolExecutor scheduledThread(String threadName) {
        AtomicInteger index = new AtomicInteger();
        // Threads are named threadName-1, threadName-2 and so on. They are daemons, so they never
        // keep the JVM alive.
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, threadName + "-" + index.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, factory);
        // Cancelled tasks leave the queue at once instead of waiting out their delay.
        executor.setRemoveOnCancelPolicy(true);
        return executor;
    }

    /**
     * 固定频率执行，某次执行异常只记录日志，不中断后续执行
     *
     * @param executor     线程池
     * @param task         任务
     * @param initialDelay 首次延时
     * @param period       间隔
     * @return 任务
     */
    public static ScheduledFuture<?> scheduleAtFixedRate(ScheduledExecutorService executor, Runnable task,
                                                         Duration initialDelay, Duration period) {
        // A periodic task that throws is never run again by the executor, so catching here keeps
        // it scheduled. Errors are not caught and still end it.
        Runnable r = () -> {
            try {
                task.run();
            } catch (Exception e) {
                log.error("定时任务执行失败：", e);
            }
        };
        // Durations are truncated to milliseconds. A zero or negative period makes
        // scheduleAtFixedRate throw IllegalArgumentException.
        return executor.scheduleAtFixedRate(r, initialDelay.toMillis(), period.toMillis(), TimeUnit.MILLISECONDS);
    }
}
