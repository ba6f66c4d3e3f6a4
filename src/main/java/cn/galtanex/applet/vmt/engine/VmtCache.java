/*
 * Holds the in-memory registry of running push tasks, keyed by stream id, and the thread pool that
 * runs them. register attaches the process watchdog and output streams to a task. release removes
 * the task, stops its process and closes its streams. aliveSrs releases a task whose watchdog has
 * stopped, and refresh tracks idle time when no client is present. keepAlive marks a task at most
 * once per registration before passing its id on, and every lookup goes through vpi, so a blank id
 * always yields null.
 */
package cn.galtanex.applet.vmt.engine;

import cn.galtanex.applet.common.handler.ThreadPoolExecutorHandler;
import cn.galtanex.applet.vmt.handler.KeepAliveHandler;
import cn.galtanex.applet.vmt.handler.PushErrorOutputStream;
import cn.galtanex.applet.vmt.model.VdsPushInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmtCache {

    /**
     * Built lazily by apiHeader and shared by all callers once the first non-blank secret arrives.
     */
    private static volatile Map<String, String> API_HEADER = null;

    // key: streamId, value: VdsPushInfo, 推流任务集合
    private static final Map<String, VdsPushInfo> VMT_MAP = new ConcurrentHashMap<>();

    public static final Logger log = LoggerFactory.getLogger(VmtCache.class);

    // 普通视频推流，线程池
    private static final ThreadPoolExecutor POOLS = new ThreadPoolExecutorHandler(
            "ff-vmt-pool",
            (r, executor) -> {
                try {
                    // A saturated pool does not drop the task: put blocks the submitting thread
                    // until the queue has room. An interrupt while waiting is only logged, and
                    // that task is not run.
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    log.error("初始化普通线程错误！", e);
                }
            }
    );

    /**
     * 注册流到本地缓存
     *
     * @param streamId     streamId
     * @param vpi          vpi
     * @param watchdog     watchdog
     * @param outputStream outputStream
     * @param errStream    errStream
     */
    public static void register(String streamId, VdsPushInfo vpi, ExecuteWatchdog watchdog,
                                ByteArrayOutputStream outputStream, PushErrorOutputStream errStream) {
        // A blank id or a null task is ignored without any error.
        if (StringUtils.isBlank(streamId) || vpi == null) {
            return;
        }
        vpi.setWatchdog(watchdog);
        vpi.setOutputStream(outputStream);
        vpi.setErrorOutputStream(errStream);
        // Resetting the flag to 0 lets keepAlive fire again for this new registration.
        vpi.setKeepAlive(0);
        // put replaces any earlier entry with the same id.
        VMT_MAP.put(streamId, vpi);
    }

    public static ExecuteWatchdog getWatchdog(String streamId) {
        VdsPushInfo vpi = vpi(streamId);
        return vpi != null ? vpi.getWatchdog() : null;
    }

    public static List<String> keys() {
        return VMT_MAP.keySet().stream().toList();
    }

    public static boolean empty() {
        return MapUtils.isEmpty(VMT_MAP);
    }

    /**
     * 释放资源
     * 1、引用置空
     * 2、子进程销毁
     * 3、关闭流
     *
     * @param streamId streamId
     */
    public static VdsPushInfo release(String streamId) {
        if (StringUtils.isBlank(streamId)) {
            return null;
        }

        // 1、引用置空
        VdsPushInfo vpi = VMT_MAP.remove(streamId);
        // Removing the entry before cleanup means concurrent lookups stop seeing the task at once.
        // A second release of the same id returns null and does not touch the process again.
        if (vpi == null) {
            return null;
        }
        // 2、子进程销毁
        try {
            ExecuteWatchdog watchdog = vpi.getWatchdog();
            // destroyProcess is called only while the watchdog is still watching, so an ended
            // process skips it. Any failure is logged, so the streams below are still closed.
            if (watchdog != null && watchdog.isWatching()) {
                watchdog.destroyProcess();
            }
        } catch (Exception e) {
            log.error("销毁进程失败, streamId: {}", streamId, e);
        }

        // 3、关闭流
        if (vpi.getOutputStream() != null) {
            try {
                vpi.getOutputStream().close();
            } catch (IOException ignored) {
            }
        }
        if (vpi.getErrorOutputStream() != null) {
            vpi.getErrorOutputStream().close();
        }

        log.info("流资源已彻底释放, streamId: {}", streamId);
        // The removed task is returned so the caller can still read its details after cleanup.
        return vpi;
    }

    /**
     * 设置中断离线流
     *
     * @param streamId streamId
     */
    public static void keepAlive(String streamId) {
        VdsPushInfo vpi = vpi(streamId);
        // The 0-to-1 switch makes repeated matching lines call KeepAliveHandler.add only once,
        // until register resets the flag.
        if (vpi != null && vpi.getKeepAlive() == 0) {
            vpi.setKeepAlive(1);
            KeepAliveHandler.add(streamId);
        }
    }

    /**
     * 检查推流，推流进程被主动销毁，执行释放
     *
     * @param streamId streamId
     * @return vpi
     */
    public static VdsPushInfo aliveSrs(String streamId) {
        VdsPushInfo vpi = vpi(streamId);
        // A watchdog that is no longer watching means the process has ended. A task without a
        // watchdog is returned as alive.
        if (vpi != null && vpi.getWatchdog() != null && !vpi.getWatchdog().isWatching()) {
            // 进程已停止，释放
            log.warn("检测到推流进程已处于不活跃状态，执行主动释放: {}", streamId);
            release(streamId);
            return null;
        }
        return vpi;
    }

    /**
     * 有客户端时刷新活跃时间，否则判断是否已超时
     *
     * @param streamId  streamId
     * @param hasClient 是否有客户端
     * @return 是否超时
     */
    public static boolean refresh(String streamId, boolean hasClient) {
        VdsPushInfo vpi = vpi(streamId);
        if (vpi != null) {
            if (!hasClient) {
                // Example: last activity at T and no client at T plus 11 minutes gives T+600000 <
                // T+660000, so true; at T plus 9 minutes it gives false. An unknown id never times
                // out.
                return vpi.getLastActTime() + VmtConstants.VMT_OFFSET_TIME < System.currentTimeMillis();
            }
            // With a client present, the activity time is renewed and the result is always false.
            vpi.refresh();
        }
        return false;
    }

    public static Map<String, String> apiHeader(String apiSecret) {
        // Only the first non-blank secret builds the header; later calls return that same map
        // whatever secret they pass. Before any build, the result is null.
        if (StringUtils.isNotBlank(apiSecret) && API_HEADER == null) {
            Map<String, String> header = new HashMap<>();
            // The Basic scheme: the secret is Base64-encoded from its UTF-8 bytes and placed after
            // "Basic ".
            String credentials = Base64.getEncoder().encodeToString(apiSecret.getBytes(StandardCharsets.UTF_8));
            header.put("Authorization", VmtConstants.AUTH_PREFIX + credentials);
            API_HEADER = header;
        }
        return API_HEADER;
    }

    public static void push(Runnable runnable) {
        // Subject to the blocking rejection handler defined above.
        POOLS.execute(runnable);
    }

    private static VdsPushInfo vpi(String streamId) {
        if (StringUtils.isBlank(streamId)) {
            return null;
        }
        return VMT_MAP.get(streamId);
    }

}
