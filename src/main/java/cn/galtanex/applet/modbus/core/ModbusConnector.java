/*
 * Wraps one jlibmodbus TCP master for a gateway's ip and port, connecting in the constructor and
 * reconnecting on demand. Public reads, writes and disconnectLock all take the same ReentrantLock,
 * so one socket serves one request at a time. The private connect, disconnect and reconnect
 * methods run either under that lock or from the constructor. Reads fetch holding registers
 * section by section, with retries, and rebuild the connection on network errors; they return a
 * sparse Integer array in which unread positions are null. Writes retry the whole block.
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

public class ModbusConnector {
    private final String ip;
    private final int port;
    /**
     * Null after any disconnect or failed connect; the next connect builds a fresh master.
     */
    private ModbusMaster master;
    private final Lock lock = new ReentrantLock();
    private static final Logger log = LoggerFactory.getLogger(ModbusConnector.class);
    /**
     * True only after a successful connect, and set false when disconnect closes an existing
     * master or connect fails.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);

    public ModbusConnector(CfgModbus config) {
        this.ip = config.getIp();
        this.port = config.getPort();
        // Never throws: a failure is only logged and leaves master null and connected false, so
        // the first read or write tries again.
        connect();
    }

    /**
     * 加锁后断开连接，供外层使用
     */
    public void disconnectLock() {
        // Takes the same lock as reads and writes, so the master is never closed in the middle of
        // a request.
        lock.lock();
        try {
            this.disconnect();
        } finally {
            lock.unlock();
        }
    }

    /**
     * @Description: 读取寄存器数据 包含重试机制
     * @param slaveId 从站ID
     * @param list 要读取的寄存器分段列表
     * @return 包含有效数据的 Integer 数组，null 表示该位置数据未成功读取
     */
    public Integer[] readRegisters(int slaveId, List<ReadBySection> list) throws Exception {
        lock.lock();
        try {
            // Does nothing while the master reports itself connected; otherwise it rebuilds the
            // connection once before the check below.
            this.reconnect();
            if (!connected.get()) {
                throw new IllegalStateException("网关未连接: " + ip);
            }

            try {
                return this.readWithRetry(slaveId, list);
            } catch (Exception e) {
                // 仅网络异常才立即断开连接
                if (isNetworkException(e)) {
                    log.error("检测到网络异常，释放连接: {}:{} - {}", ip, port, e.getMessage());
                    this.disconnect();
                }
                throw e; // 重新抛出异常，不再进行重试
            }
        } finally {
            lock.unlock();
        }
    }

    public boolean writeRegisters(int slaveId, int startAddr, int[] registers) throws Exception {
        lock.lock();
        try {
            this.reconnect();

            if (!connected.get()) {
                throw new IllegalStateException("网关未连接: " + ip);
            }

            int count = 0;
            // With retryTimes 3, the write is tried at most three times, 100 ms apart, and false
            // comes back only after the third failure. A value of 0 or less skips the loop and
            // returns false without writing.
            int retryTimes = ModbusFactory.getInstance().retryTimes();
            while (count < retryTimes) {
                try {
                    master.writeMultipleRegisters(slaveId, startAddr, registers);
                    return true;
                } catch (Exception e) {
                    if (++count < retryTimes) {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } else {
                        log.error("写入数据失败，{}:{}:{}:{}:{} - {}", ip, port, slaveId, startAddr, registers.length, e.getMessage());
                    }
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    private void connect() {
        try {
            // Reuses a live master instead of opening a second socket.
            if (master != null && master.isConnected()) {
                this.connected.set(true);
                return;
            }

            TcpParameters params = new TcpParameters();
            params.setHost(InetAddress.getByName(ip));
            params.setPort(port);
            params.setKeepAlive(true);

            this.master = ModbusMasterFactory.createModbusMasterTCP(params);
            this.master.setResponseTimeout(30_000); // 设置响应超时时间，单位毫秒
            this.master.connect();
            this.connected.set(true);
            if (log.isDebugEnabled()) {
                log.debug("Modbus网关连接成功: {}:{}: {}", ip, port, master.isConnected());
            }
        } catch (Exception e) {
            this.connected.set(false);
            log.error("Modbus网关连接失败: {}:{} - {}", ip, port, e.getMessage());
            // Closes any half-built master and sets it to null, so a later connect starts clean.
            this.disconnect();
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
                    this.connected.set(false);
                }
            }
            // Logged on every call, including when there was no master.
            log.error("Modbus网关断开连接: {}:{}", ip, port);
        } finally {
            // Nulled in finally, even when closing threw, so no caller reuses a broken master.
            this.master = null;
        }
    }

    private void reconnect() {
        try {
            if (master != null && master.isConnected()) {
                return;
            }
            // Clears the flag first so a failed connect below leaves it false.
            connected.set(false);
            this.disconnect();
            this.connect();
        } catch (Exception e) {
            log.error("重连失败。。", e);
        }
    }

    /**
     * @Description: 带有重试机制的读取寄存器方法
     * @param slaveId 从站ID
     * @param list 寄存器分段信息列表
     * @return 包含有效数据的 Integer 数组，null 表示该位置数据未成功读取
     */
    private Integer[] readWithRetry(int slaveId, List<ReadBySection> list) throws Exception {
        // The array size comes from the last section's end, so the list must not be empty. For
        // example, sections (0,10) and (20,5) give 25 slots, and slots 10 to 19 stay null. A
        // section ending past the last one makes arraycopy throw, and that section fails on every
        // try.
        ReadBySection last = list.get(list.size() - 1);
        int totalLength = last.startAddr() + last.length();
        int[] values = new int[totalLength];
        boolean[] successFlags = new boolean[totalLength];
        // Set if any one section succeeds, so partial data is still returned.
        boolean readSuccess = false; // 用于标记是否成功读取数据

        // 遍历每个寄存器分段
        int retryTimes = ModbusFactory.getInstance().retryTimes();
        for (ReadBySection section : list) {
            int count = 0;
            // Each section gets its own retry count, and one section's failure does not stop the
            // others; with retryTimes 3, each section gets up to three attempts, 100 ms apart.
            while (count < retryTimes) {
                try {
                    // 尝试读取当前分段的数据
                    int[] result = master.readHoldingRegisters(slaveId, section.startAddr(), section.length());

                    // 将读取到的数据复制到最终数组的相应位置
                    System.arraycopy(result, 0, values, section.startAddr(), section.length());

                    // 标记该分段已成功读取
                    Arrays.fill(successFlags, section.startAddr(), section.startAddr() + section.length(), true);
                    readSuccess = true; // 标记读取成功

                    break; // 跳出重试循环，继续读取下一个分段
                } catch (Exception e) {
                    count++;
                    // 网络异常（含应答超时）后原连接不可再用，重建连接；上次重建失败（master 为空）时再次重建
                    if (master == null || isNetworkException(e)) {
                        this.disconnect();
                        this.connect();
                    }
                    if (count < retryTimes) {
                        // 等待一段时间后再进行重试
                        TimeUnit.MILLISECONDS.sleep(100);
                    } else {
                        log.error("采集失败，{}:{}:{}:{}:{} - {}", ip, port, slaveId, section.startAddr(), section.length(), e.getMessage());
                    }
                }
            }
        }

        // 如果没有任何数据被成功读取，则返回 null
        if (!readSuccess) {
            // Null when every section failed, including when retryTimes is 0 or less and nothing
            // was attempted.
            return null;
        }

        // 创建一个新的 Integer 数组，只包含有效数据，其余位置为 null
        Integer[] finalValues = new Integer[totalLength];
        for (int i = 0; i < totalLength; i++) {
            // Unboxes only the positions marked as read; gaps between sections and failed sections
            // stay null.
            finalValues[i] = successFlags[i] ? values[i] : null;
        }
        return finalValues;
    }

    /**
     * 判断是否为网络异常
     * @param e 异常
     */
    private boolean isNetworkException(Exception e) {
        // Walks the whole cause chain, so a wrapped network error still counts.
        Throwable cause = e;
        while (cause != null) {
            // ConnectException is itself a SocketException, but it matches here before the message
            // test below.
            if (cause instanceof ModbusIOException || cause instanceof ConnectException) {
                return true;
            }

            if (cause instanceof SocketException) {
                String msg = cause.getMessage() != null
                        ? cause.getMessage().toLowerCase()
                        : "";
                // Any other SocketException counts only if its message contains one of these
                // phrases; otherwise the search moves on to its cause.
                if (Strings.CI.containsAny(msg, "network is unreachable", "connection refused", "connection reset", "broken pipe")) {
                    return true;
                }
            }
            cause = cause.getCause();
        }
        return false;
    }
}
