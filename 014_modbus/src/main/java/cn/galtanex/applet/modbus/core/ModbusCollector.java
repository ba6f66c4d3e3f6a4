/*
 * Runs periodic collection for one gateway configuration. start registers the gateway connection
 * through ModbusFactory, then schedules one BusSlaveCollector per configured bus on this
 * collector's own scheduled executor. stop shuts that executor down and removes the connection
 * again. deviceTasks records which bus ids already have a task, so each bus is scheduled at most
 * once per collector.
 */
package cn.galtanex.applet.modbus.core;

import cn.galtanex.applet.common.utils.ThreadPool;
import cn.galtanex.applet.modbus.factory.ModbusFactory;
import cn.galtanex.applet.modbus.model.CfgModbus;
import cn.galtanex.applet.modbus.model.CfgModbusBus;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modbus采集器
 */
public class ModbusCollector {
    private final CfgModbus config;
    private final ScheduledThreadPoolExecutor executor;
    private final static Logger log = LoggerFactory.getLogger(ModbusCollector.class);
    /**
     * Keyed by bus id; filled only by addBusSlave and cleared by stop.
     */
    private final Map<Integer, BusSlaveCollector> deviceTasks = new ConcurrentHashMap<>(); // <总线, task>

    public ModbusCollector(CfgModbus config) {
        this.config = config;
        // 从配置中获取线程池参数
        this.executor = ThreadPool.scheduledThread(String.format("modbus-collector-%s-%s", config.getId(), config.getPort()));
    }

    /**
     * On any failure the partial setup is undone through stop and the exception is rethrown, so
     * the caller sees the failure only after the executor and connection have been released.
     */
    public void start() {
        try {
            // 初始化网关
            ModbusFactory.getInstance().createInstance(config);
            // 设备采集任务
            final Map<Integer, CfgModbusBus> busMap = config.getBusSlave();
            if (MapUtils.isEmpty(busMap)) {
                if (log.isInfoEnabled()) {
                    log.debug("不创建定时读取任务，{}", config.getId());
                }
            } else {
                for (Map.Entry<Integer, CfgModbusBus> e : busMap.entrySet()) {
                    addBusSlave(e.getKey(), e.getValue(), executor);
                }
            }

            log.info("网关任务组启动完成: {}", config.getId());
        } catch (Exception e) {
            log.error("网关任务组启动失败: {}", config.getId(), e);
            stop();
            throw e;
        }
    }

    public void stop() {
        executor.shutdown();
        deviceTasks.clear();
        ModbusFactory.getInstance().removeInstance(config.getId());
        log.info("网关任务组已停止: {}", config.getId());
    }

    // 增加定时读取
    private void addBusSlave(Integer busId, CfgModbusBus modbusBus, ScheduledThreadPoolExecutor executor) {
        // A null bus id, or one that already has a task, is skipped with a warning, so the first
        // entry for a bus id wins.
        if (busId == null || deviceTasks.containsKey(busId)) {
            log.warn("设备已存在: 网关 {} 总线地址 {}", config.getId(), busId);
            return;
        }

        Long pollInterval = modbusBus.getPollInterval();
        // The interval is in seconds: a missing value becomes 600, i.e. one read every ten
        // minutes, with the first run scheduled one second after start.
        if (pollInterval == null) {
            // 默认采集间隔10分钟
            pollInterval = 600L;
        }
        final BusSlaveCollector task = new BusSlaveCollector(config, modbusBus);
        ThreadPool.scheduleAtFixedRate(executor
                , task
                , Duration.ofSeconds(1)
                , Duration.ofSeconds(pollInterval));
        deviceTasks.put(busId, task);
    }
}
