/*
 * Thread pool sized from the CPU count that names its daemon threads after the pool and logs any
 * task that ends with an exception.
 */
package cn.galtanex.applet.common.handler;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 命名线程池，线程满时交给拒绝策略处理（可阻塞等待空闲线程）
 */
public class ThreadPoolExecutorHandler extends ThreadPoolExecutor {

    private static final Logger log = LoggerFactory.getLogger(ThreadPoolExecutorHandler.class);
    private static final int CORE_SIZE = Runtime.getRuntime().availableProcessors();

    private final String poolName;

    public ThreadPoolExecutorHandler(String poolName, RejectedExecutionHandler handler) {
        // A SynchronousQueue holds no tasks, so each submission goes to an idle thread or starts a
        // new one up to four times the core count; past that it goes straight to the rejection
        // handler. Example: with 8 processors there are 8 core threads and at most 32 threads, and
        // extra threads idle for 60 seconds are removed.
        super(CORE_SIZE, CORE_SIZE * 4, 60L, TimeUnit.SECONDS, new SynchronousQueue<>(), threadFactory(poolName), handler);
        this.poolName = poolName;
    }

    private static ThreadFactory threadFactory(String poolName) {
        AtomicInteger index = new AtomicInteger();
        return r -> {
            // Threads are named poolName-1, poolName-2 and so on, counting from 1 for each pool;
            // daemon threads do not keep the JVM running.
            Thread thread = new Thread(r, poolName + "-" + index.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // t is set only when a task run through execute throws; tasks given to submit keep their
        // exception in the Future, so nothing is logged for them.
        if (t != null) {
            log.error("线程池 {} 任务执行异常", poolName, t);
        }
    }
}
