/*
 * Runs a caller-supplied delete step over and over on a Spring async thread until it reports zero
 * rows deleted. It waits briefly between batches and retries failures up to a limit.
 */
package cn.galtanex.applet.biz.framework.cleanup;

import cn.galtanex.applet.common.function.FunctionException;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class LogCleanupAsync {

    private static final Logger log = LoggerFactory.getLogger(LogCleanupAsync.class);

    @Async
    public <T> void logCleanup(String name, int maxRetries, T params, FunctionException<T, Long> del) {
        int retryCount = 0;
        // Starts at 1 so the loop runs at least once. Each successful pass replaces it with the
        // count the delete step returns, and a failed pass keeps the last count.
        long count = 1L;

        while (count > 0L) {
            try {
                count = del.apply(params);
                // A success resets the counter, so maxRetries limits consecutive failures, not
                // total ones. For example, with 3, the sequence fail, fail, succeed, fail keeps
                // going.
                retryCount = 0;
                TimeUnit.MILLISECONDS.sleep(100L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                log.error("删除{}日志失败: {}，错误: {}", name, e.getMessage(), e);
                retryCount++;
                // With maxRetries of 0 or less, the first failure stops the loop.
                if (retryCount >= maxRetries) {
                    log.error("{} 最大重试次数到达，停止删除日志", name);
                    break;
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(2000L);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
}
