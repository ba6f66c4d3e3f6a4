/*
 * Owns one gateway's collection: a scheduled executor named after the gateway, plus one
 * BusSlaveCollector per bus id. start registers the gateway connection with ModbusFactory, then
 * schedules each bus task at a fixed rate; any failure stops the whole group and rethrows. stop
 * shuts the executor down, forgets the tasks and removes the factory connection. Because a
 * shut-down ScheduledThreadPoolExecutor rejects new tasks, a stopped collector cannot be started
 * again.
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
 * 用于对内部的电表等设备采集配置信息封装
 * 包含内容：
 * 1、ModbusConfig网关配置信息
 * 2、ScheduledThreadPoolExecutor线程池→网关id对应创建一个
 * 3、BusSlaveCollector，提供采集数据和处理数据功能
 */
public class ModbusCollector {
    private final CfgModbus config;
    private final ScheduledThreadPoolExecutor executor;

    private static final Logger log = LoggerFactory.getLogger(ModbusCollector.class);
    /**
     * Keyed by bus id; it prevents a bus from being scheduled twice while this collector lives.
     */
    private final Map<Integer, BusSlaveCollector> deviceTasks = new ConcurrentHashMap<>();

    public ModbusCollector(CfgModbus config) {
        this.config = config;
        this.executor = ThreadPool.scheduledThread(String.format("modbus-collector-%s-%s", config.getId(), config.getPort()));
    }

    /**
     * 启动采集任务
     */
    public void start() {
        try {
            // 初始化连接
            ModbusFactory.getInstance().createInstance(config);
            Map<Integer, CfgModbusBus> busMap = config.getBusSlave();
            if (MapUtils.isEmpty(busMap)) {
                if (log.isInfoEnabled()) {
                    log.debug("不创建定时读取任务，{}", config.getId());
                }
            } else {
                for (Map.Entry<Integer, CfgModbusBus> e : busMap.entrySet()) {
                    this.addBusSlave(e.getKey(), e.getValue(), this.executor);
                }
            }
            log.info("网关任务组启动完成: {}", config.getId());
        } catch (Exception e) {
            log.error("网关任务组启动失败: {}", config.getId(), e);
            this.stop();
            // Rethrown after cleanup so the caller learns the gateway did not start.
            throw e;
        }
    }

    // 停止采集任务
    public void stop() {
        executor.shutdown();
        this.deviceTasks.clear();
        ModbusFactory.getInstance().removeInstance(config.getId());
        log.info("网关任务组已停止: {}", config.getId());
    }

    /**
     * @Description: 总线地址对应的设备
     * @param busId 总线slaveId
     */
    private void addBusSlave(Integer busId, CfgModbusBus modbusBus, ScheduledThreadPoolExecutor executor) {
        // A null or already-scheduled bus id is not scheduled, and both cases log the same
        // warning.
        if (busId != null && !this.deviceTasks.containsKey(busId)) {
            Long pollInterval = modbusBus.getPollInterval();
            if (pollInterval == null) {
                // Default period in seconds; with it, the bus is first read after 1 second and
                // then every 600 seconds.
                pollInterval = 600L;
            }

            BusSlaveCollector task = new BusSlaveCollector(config, modbusBus);
            ThreadPool.scheduleAtFixedRate(executor, task, Duration.ofSeconds(1), Duration.ofSeconds(pollInterval));
            this.deviceTasks.put(busId, task);
        } else {
            log.warn("设备已存在: 网关 {} 总线地址 {}", config.getId(), busId);
        }
    }

}
