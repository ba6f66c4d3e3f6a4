/*
 * Keeps the operation-log record of the current call in a thread-local slot: it is set at the
 * start, read and appended to during the call, and cleared at the end. Every accessor tolerates a
 * missing record: empty() is true, getTraceId() is null and adds() does nothing.
 */
package cn.galtanex.applet.opt.cache;

import cn.galtanex.applet.opt.module.OptLogCycleInfo;
import cn.galtanex.applet.opt.module.OptLogTableInfo;

import com.alibaba.ttl.TransmittableThreadLocal;

import java.util.List;

/**
 * 当前线程的操作日志信息（一次接口调用一个）
 */
public class OptLogThreadCache {

    /**
     * A TransmittableThreadLocal lets child threads, and tasks run through the TTL executor
     * wrappers, see the value set by the submitting thread.
     */
    private static final ThreadLocal<OptLogCycleInfo> CYCLE_HOLDER = new TransmittableThreadLocal<>();

    private OptLogThreadCache() {
    }

    /**
     * 开始记录
     */
    public static void set(OptLogCycleInfo info) {
        CYCLE_HOLDER.set(info);
    }

    public static OptLogCycleInfo get() {
        return CYCLE_HOLDER.get();
    }

    /**
     * 当前线程是否没有在记录日志
     */
    public static boolean empty() {
        return CYCLE_HOLDER.get() == null;
    }

    public static String getTraceId() {
        OptLogCycleInfo info = CYCLE_HOLDER.get();
        return info == null ? null : info.getTraceId();
    }

    /**
     * 追加表数据变更信息
     */
    public static void adds(List<OptLogTableInfo> tables) {
        OptLogCycleInfo info = CYCLE_HOLDER.get();
        if (info != null) {
            // Appends to the record's own items list, so anyone later holding the record from
            // get() sees these tables.
            info.getItems().addAll(tables);
        }
    }

    public static void clear() {
        // This must run when each call ends. On a pooled thread, the next request would otherwise
        // find the previous record.
        CYCLE_HOLDER.remove();
    }
}
