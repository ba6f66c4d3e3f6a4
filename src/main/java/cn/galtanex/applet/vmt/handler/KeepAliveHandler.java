/*
 * Defers the release of an interrupted stream: a task queued through VmtCache.push releases it
 * only if the same watchdog is still registered, so a newer push is left alone.
 */
package cn.galtanex.applet.vmt.handler;

import cn.galtanex.applet.vmt.engine.VmtCache;

import org.apache.commons.exec.ExecuteWatchdog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 中断流处理：ffmpeg输出故障信息后，异步结束该推流进程并释放缓存，下次请求播放时重新推流
 */
public class KeepAliveHandler {

    private static final Logger log = LoggerFactory.getLogger(KeepAliveHandler.class);

    private KeepAliveHandler() {
    }

    /**
     * 添加中断流
     *
     * @param streamId streamId
     */
    public static void add(String streamId) {
        // Read now rather than inside the task, so that the later identity check can tell the
        // interrupted process from a newer one.
        ExecuteWatchdog watchdog = VmtCache.getWatchdog(streamId);
        VmtCache.push(() -> {
            // 仅释放被标记中断的那次推流
            if (watchdog != null && VmtCache.getWatchdog(streamId) == watchdog) {
                log.warn("推流已中断，释放资源: {}", streamId);
                VmtCache.release(streamId);
            }
        });
    }
}
