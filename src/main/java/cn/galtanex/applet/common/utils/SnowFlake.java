package cn.galtanex.applet.common.utils;

/**
 * 雪花算法id：41位毫秒时间戳 + 10位机器号 + 12位序列号 <br>
 * 机器号取本机IP与进程号
 */
public class SnowFlake {

    /**
     * 起始时间 2020-01-01 00:00:00 UTC
     */
    private static final long EPOCH = 1577836800000L;
    private static final long WORKER_BITS = 10L;
    private static final long SEQUENCE_BITS = 12L;
    /**
     * 4095, the low 12 bits set, so at most 4096 ids share one millisecond.
     */
    private static final long MAX_SEQUENCE = ~(-1L << SEQUENCE_BITS);
    private static final long WORKER_ID = workerId();

    private static long lastTime = -1L;
    private static long sequence = 0L;

    private SnowFlake() {
    }

    /**
     * 生成id
     *
     * @return id字符串
     */
    public static String genId() {
        return String.valueOf(nextId());
    }

    /**
     * 生成id
     *
     * @return id
     */
    public static synchronized long nextId() {
        long now = System.currentTimeMillis();
        if (now < lastTime) {
            // 时钟回拨时沿用上次的时间
            now = lastTime;
        }
        if (now == lastTime) {
            sequence = (sequence + 1) & MAX_SEQUENCE;
            // Wrapping to 0 means 4096 ids were already issued in this millisecond. Spin until the
            // clock passes lastTime so no id repeats.
            if (sequence == 0) {
                while (now <= lastTime) {
                    now = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTime = now;
        // The timestamp sits above bit 22 (10 worker bits plus 12 sequence bits), and the worker
        // id takes bits 12 to 21.
        return ((now - EPOCH) << (WORKER_BITS + SEQUENCE_BITS)) | (WORKER_ID << SEQUENCE_BITS) | sequence;
    }

    private static long workerId() {
        long ip = OsUtil.getHostIp().hashCode();
        long pid = ProcessHandle.current().pid();
        // The mask keeps the low 10 bits, so the worker id is always within 0..1023.
        return ((ip << 5) ^ pid) & ~(-1L << WORKER_BITS);
    }
}
