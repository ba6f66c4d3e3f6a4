/*
 * Wraps one Modbus TCP master for a single gateway address and serialises every read, write and
 * disconnect on it through one lock. Each public I/O call first checks the link and reconnects if
 * the master is missing or closed. It fails fast with IllegalStateException when that still leaves
 * the gateway unconnected, then retries the operation up to the factory's retry count with 100 ms
 * pauses. Reads are split into sections whose values are merged into one array indexed by register
 * address, with null for addresses that were not read.
 */
package cn.galtanex.applet.modbus.core;

import cn.galtanex.applet.modbus.factory.ModbusFactory;
import cn.galtanex.applet.modbus.model.CfgModbus;
import cn.galtanex.applet.modbus.model.ReadBySection;

import com.intelligt.modbus.jlibmodbus.exception.ModbusIOException;
import com.intelligt.modbus.jlibmodbus.master.ModbusMaster;
import com.intelligt.modbus.jlibmodbus.master.ModbusMasterFactory;
import com.intelligt.modbus.jlibmodbus.tcp.TcpParameters;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * modbus 客户端封装
 */
public class ModbusConnector {
    private final String ip;
    private final int port;
    /**
     * Null whenever no usable connection exists; replaced by connect and cleared by disconnect.
     */
    private ModbusMaster master;
    private final Lock lock = new ReentrantLock();
    private final static Logger log = LoggerFactory.getLogger(ModbusConnector.class);
    /**
     * Mirrors whether the last connect attempt succeeded; the I/O methods check it right after
     * reconnect.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);

    public ModbusConnector(CfgModbus config) {
        this.ip = config.getIp();
        this.port = config.getPort();
        // connect swallows its own errors, so the constructor always returns a connector, possibly
        // unconnected; the next read or write tries to connect again.
        connect();
    }

    public void disconnectLock() {
        lock.lock();
        try {
            disconnect();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 批量读取（带失败保护）
     *
     * @param slaveId       从机地址
     * @param readBySections 读取区域
     * @return 读取结果，发生异常的值为null
     * @throws InterruptedException 重试等待时被中断
     */
    public Integer[] readRegisters(int slaveId, List<ReadBySection> readBySections) throws InterruptedException {
        lock.lock();
        try {
            // 检测连接状态
            reconnect();
            // 若网关未连接，抛出异常
            if (!connected.get()) {
                throw new IllegalStateException("网关未连接: " + ip);
            }
            try {
                return readWithRetry(slaveId, readBySections);
            } catch (InterruptedException e) {
                // 检测网络异常
                if (isNetworkException(e)) {
                    log.error("检测到网络异常，释放连接: {}:{} - {}", ip, port, e.getMessage());
                    // 强制断开连接
                    disconnect();
                }
                throw e;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 写入操作
     *
     * @param slaveId 从机地址
     * @param start   起始点位
     * @param values  写入值
     * @return 是否成功
     */
    public boolean writeRegisters(int slaveId, int start, int[] values) throws InterruptedException {
        lock.lock();
        try {
            // 检测连接状态
            reconnect();
            // 若网关未连接，抛出异常
            if (!connected.get()) {
                throw new IllegalStateException("网关未连接: " + ip);
            }
            // With the default retry count of 3, a failing write is tried three times with two 100
            // ms sleeps, then logged, and false is returned; a retry count of zero or less skips
            // the loop and returns false at once.
            int count = 0;
            int retryTimes = ModbusFactory.getInstance().retryTimes();
            while (count < retryTimes) {
                try {
                    master.writeMultipleRegisters(slaveId, start, values);
                    return true;
                } catch (Exception e) {
                    count++;
                    if (count < retryTimes) {
                        TimeUnit.MILLISECONDS.sleep(100);
                        continue;
                    }
                    log.error("写入数据失败，{}:{}:{}:{}:{} - {}", ip, port, slaveId, start, values.length, e.getMessage());
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    // ------------------------------- 私有方法 --------------------------

    private void connect() {
        try {
            // An existing master that still reports connected is kept, so repeated connect calls
            // do not open a second socket.
            if (master != null && master.isConnected()) {
                connected.set(true);
                return;
            }
            final TcpParameters params = new TcpParameters();
            params.setHost(InetAddress.getByName(ip));
            params.setPort(port);
            params.setKeepAlive(true);
            master = ModbusMasterFactory.createModbusMasterTCP(params);
            // Responses are awaited for up to 30000 ms before the library call fails.
            master.setResponseTimeout(30000);
            master.connect();
            connected.set(true);
            if (log.isDebugEnabled()) {
                log.debug("Modbus网关连接成功: {}:{}: {}", ip, port, master.isConnected());
            }
        } catch (Exception e) {
            connected.set(false);
            log.error("Modbus网关连接失败: {}:{} - {}", ip, port, e.getMessage());
            // On failure, disconnect leaves master null, which both reconnect and the read retry
            // loop treat as a request to connect again.
            disconnect();
        }
    }

    private void disconnect() {
        try {
            if (master != null) {
                try {
                    if (master.isConnected()) {
                        master.disconnect();
                    }
                } catch (Exception ex) {
                    log.error("Modbus网关断开异常: {}:{} - {}", ip, port, ex.getMessage());
                } finally {
                    // 必须执行的状态清理
                    connected.set(false);
                }
            }
            log.error("Modbus网关断开连接: {}:{}", ip, port);
        } finally {
            // 确保即使出错也重置引用
            master = null;
        }
    }

    // 仅在需要时重新连接
    private void reconnect() {
        try {
            // Tearing down first discards a half-closed master before a fresh one is built; errors
            // here are only logged, so callers rely on the connected flag instead.
            if (master == null || !master.isConnected()) {
                connected.set(false);
                disconnect();// 再次清理可能存在的资源
                connect(); // 重新连接
            }
        } catch (Exception e) {
            log.error("重连失败。。", e);
        }
    }

    private Integer[] readWithRetry(int slaveId, List<ReadBySection> readBySections) throws InterruptedException {
        // 初始化返回结果数组（默认null）
        ReadBySection last = readBySections.get(readBySections.size() - 1);
        int totalLength = last.startAddr() + last.length();
        int[] values = new int[totalLength];
        // 标记每个位置的读取状态
        boolean[] successFlags = new boolean[totalLength];
        // 标记是否任何子区域读取成功
        boolean anySuccess = false;
        int retryTimes = ModbusFactory.getInstance().retryTimes();
        // 处理每个子区域
        for (ReadBySection section : readBySections) {
            boolean sectionSuccess = readSingleSection(section, retryTimes, slaveId, values, successFlags);
            if (sectionSuccess) {
                anySuccess = true;
            }
        }
        // 如果所有子区域都失败，返回null
        Integer[] result = null;
        // A read in which every section failed yields null rather than an all-null array.
        if (anySuccess) {
            // 构建最终结果数组（带null标记）
            result = new Integer[totalLength];
            for (int i = 0; i < totalLength; i++) {
                result[i] = successFlags[i] ? values[i] : null;
            }
        }
        return result;
    }

    private boolean readSingleSection(ReadBySection section, int retryTimes,
                                      int slaveId, int[] values, boolean[] successFlags) throws InterruptedException {
        int count = 0;
        while (count < retryTimes) {
            try {
                // Runs while the lock is held. If a previous reconnect failed, master is null here
                // and the call throws; the catch below turns that into another connect attempt.
                int[] sectionValues = master.readHoldingRegisters(slaveId, section.startAddr(), section.length());
                // 成功时填充值并标记
                System.arraycopy(sectionValues, 0, values, section.startAddr(), section.length());
                Arrays.fill(successFlags, section.startAddr(), // 从起始地址开始
                        section.startAddr() + section.length(), // 到结束位置（不包含）
                        true); // 填充true值

                return true; // 子区域读取成功
            } catch (Exception e) {
                count++;
                // 网络异常（含应答超时）后原连接不可再用，重建连接；上次重建失败（master 为空）时再次重建
                if (master == null || isNetworkException(e)) {
                    disconnect();
                    connect();
                }
                if (count < retryTimes) {
                    TimeUnit.MILLISECONDS.sleep(100);
                    continue;
                }
                // Only the last exception of the section is logged; earlier failures just count
                // toward the limit.
                log.error("采集失败，{}:{}:{}:{}:{} - {}", ip, port, slaveId, section.startAddr(), section.length(), e.getMessage());
            }
        }
        return false;
    }

    // 检测是否为网络相关异常
    private boolean isNetworkException(Exception e) {
        // Walks the whole cause chain, so a ModbusIOException or ConnectException wrapped at any
        // depth counts as a network failure.
        Throwable cause = e;
        while (cause != null) {
            // 1. 检测连接失败/中断类异常
            if (cause instanceof ModbusIOException || cause instanceof ConnectException) {
                return true;
            }
            // 2. 检测特定消息关键字
            if (cause instanceof SocketException) {
                // A SocketException counts only when its message contains one of these phrases,
                // matched without regard to case; other socket errors return false.
                String msg = cause.getMessage() != null ? cause.getMessage().toLowerCase() : "";
                if (Strings.CI.containsAny(msg, "network is unreachable", "connection refused", "connection reset", "broken pipe")) {
                    return true;
                }
            }
            cause = cause.getCause();
        }
        return false;
    }
}
