/*
 * Singleton that tracks gateways at two levels, both keyed by gateway id. Collectors own the
 * schedules; connectors own the TCP link and are created and removed by the collectors themselves.
 * Add, update and remove act on collectors, while read and write look up the connector by id and
 * return null or false when none is registered. The retry count used by every connector comes from
 * a single static value that can be set once.
 */
package cn.galtanex.applet.modbus.factory;

import cn.galtanex.applet.modbus.core.ModbusCollector;
import cn.galtanex.applet.modbus.core.ModbusConnector;
import cn.galtanex.applet.modbus.model.CfgModbus;
import cn.galtanex.applet.modbus.model.ReadBySection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modbus 核心工厂
 */
public class ModbusFactory {
    /**
     * Defaults to 3 attempts; initTimes may replace it once.
     */
    private static int RETRY_TIMES = 3;
    private static boolean initialized = false;
    // 多网关管理
    private final Map<String, ModbusCollector> activeTasks = new ConcurrentHashMap<>();
    /**
     * Static, so the connectors are shared across the singleton; written only by createInstance
     * and removeInstance.
     */
    private final static Map<String, ModbusConnector> MODBUS_INSTANCE_MAP = new ConcurrentHashMap<>();
    private final static Logger log = LoggerFactory.getLogger(ModbusFactory.class);

    private ModbusFactory() {

    }

    private static class Holder {
        static final ModbusFactory INSTANCE = new ModbusFactory();
    }

    public static ModbusFactory getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 添加Modbus网关
     */
    public void addModbus(CfgModbus config) {
        String modbusId = config.getId();
        // An id that is already present is skipped, so re-adding a gateway with new settings needs
        // updateModbus.
        if (activeTasks.containsKey(modbusId)) {
            log.warn("Modbus 已存在: {}, 跳过添加", modbusId);
            return;
        }

        try {
            // 创建定时任务执行器
            ModbusCollector collector = new ModbusCollector(config);
            collector.start();
            // Registered only after start succeeds. A failed start has already cleaned up inside
            // the collector and is only logged here, so the caller gets no exception.
            activeTasks.put(modbusId, collector);
            if (log.isDebugEnabled()) {
                log.debug("Modbus任务组启动成功: {}", modbusId);
            }
        } catch (Exception e) {
            log.error("启动Modbus任务组失败: {}", modbusId, e);
        }
    }

    /**
     * 更新Modbus配置
     */
    public void updateModbus(CfgModbus config) {
        String modbusId = config.getId();
        ModbusCollector existingCollector = activeTasks.get(modbusId);
        if (existingCollector == null) {
            if (log.isDebugEnabled()) {
                log.warn("要更新的Modbus不存在: {}, 尝试添加", modbusId);
            }
            addModbus(config);
            return;
        }

        // 停止旧执行器并移除
        existingCollector.stop();
        activeTasks.remove(modbusId);

        addModbus(config);
    }

    public void removeModbus(String modbusId) {
        ModbusCollector collector = activeTasks.remove(modbusId);
        if (collector != null) {
            collector.stop();
            if (log.isDebugEnabled()) {
                log.debug("Modbus任务组已停止: {}", modbusId);
            }
        } else {
            log.warn("要移除的Modbus不存在: {}", modbusId);
        }
    }

    public void shutdown() {
        activeTasks.values().forEach(ModbusCollector::stop);
        activeTasks.clear();
    }

    public void createInstance(CfgModbus config) {
        // compute runs atomically for the id: an existing connector is disconnected under its own
        // lock before the new one, which connects in its constructor, replaces it.
        MODBUS_INSTANCE_MAP.compute(config.getId(), (k, e) -> {
            if (e != null) {
                e.disconnectLock();
            }
            return new ModbusConnector(config);
        });
    }

    public void removeInstance(String id) {
        ModbusConnector connector = MODBUS_INSTANCE_MAP.remove(id);
        if (connector != null) {
            connector.disconnectLock();
        }
    }

    public Integer[] read(int slaveId, String id, List<ReadBySection> readBySections) throws InterruptedException {
        ModbusConnector connector = MODBUS_INSTANCE_MAP.get(id);
        Integer[] data = null;
        if (connector != null) {
            data = connector.readRegisters(slaveId, readBySections);
        }
        return data;
    }

    public boolean write(String id, int slaveId, int start, int[] values) throws InterruptedException {
        ModbusConnector connector = MODBUS_INSTANCE_MAP.get(id);
        if (connector != null) {
            return connector.writeRegisters(slaveId, start, values);
        }
        return false;
    }

    public synchronized void initTimes(Integer value) {
        // A null value is ignored and does not lock the setting. The first non-null value is
        // stored, and any later non-null call throws IllegalStateException.
        if (value == null) {
            return;
        }

        if (ModbusFactory.initialized) {
            throw new IllegalStateException("ModbusFactory.RETRY_TIMES 已初始化，禁止重复设置");
        }
        ModbusFactory.RETRY_TIMES = value;
        ModbusFactory.initialized = true;
    }

    public int retryTimes() {
        return ModbusFactory.RETRY_TIMES;
    }
}
