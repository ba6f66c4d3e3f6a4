/*
 * Runs the program's Modbus work through two registries keyed by configuration id: collectors in
 * activeTasks, and connectors in a static map. addModbus starts a collector, updateModbus stops
 * and replaces it, removeModbus and shutdown stop them. createInstance and removeInstance manage
 * the connectors, which read and write look up by id, returning null or false when none is
 * registered. The retry count starts at 3 and can be set at most once.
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
 * Modbus管理
 */
public class ModbusFactory {

    /**
     * Default retry count; initTimes replaces it once.
     */
    private static int RETRY_TIMES = 3;

    /**
     * Set only by a non-null initTimes call, after which further non-null calls throw.
     */
    private static boolean initialized = false;

    /**
     * Though not static, it exists once because the class is only reached through the singleton.
     */
    private final Map<String, ModbusCollector> activeTasks = new ConcurrentHashMap<>();

    /**
     * Modbus设备实例表
     */
    private static final Map<String, ModbusConnector> MODBUS_INSTANCE_MAP = new ConcurrentHashMap<>();

    private static final Logger log = LoggerFactory.getLogger(ModbusFactory.class);

    /**
     * 私有构造器
     */
    private ModbusFactory() {
    }

    /**
     * 静态内部类实现单例
     */
    private static class Holder {
        static final ModbusFactory INSTANCE = new ModbusFactory();
    }

    public static ModbusFactory getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A duplicate id is skipped, not replaced; use updateModbus to swap a running collector.
     */
    public void addModbus(CfgModbus config) {
        String modbusId = config.getId();
        if (activeTasks.containsKey(modbusId)) {
            log.warn("modbus 已存在: {}, 跳过添加", modbusId);
            return;
        }
        try {
            ModbusCollector collector = new ModbusCollector(config);
            // The collector is registered only after start returns, so a start that throws leaves
            // no entry and the same id can be added again. The exception is logged, not rethrown.
            collector.start();
            activeTasks.put(modbusId, collector);
            if (log.isDebugEnabled()) {
                log.debug("modbus任务组启动成功: {}", modbusId);
            }
        } catch (Exception e) {
            log.error("启动modbus任务组失败: {}", modbusId, e);
        }
    }

    public void updateModbus(CfgModbus config) {
        String modbusId = config.getId();
        ModbusCollector existingCollector = activeTasks.get(modbusId);
        if (existingCollector == null) {
            if (log.isDebugEnabled()) {
                log.warn("要更新的modbus不存在: {}, 尝试添加", modbusId);
            }
            addModbus(config);
            return;
        }
        // The old collector is stopped and removed before adding, otherwise addModbus would see
        // the id as present and skip the new configuration.
        existingCollector.stop();
        activeTasks.remove(modbusId);
        addModbus(config);
    }

    public void removeModbus(String modbusId) {
        // remove returns the collector it took out, so finding it and deleting it happen in one
        // step.
        ModbusCollector collector = activeTasks.remove(modbusId);
        if (collector != null) {
            collector.stop();
            if (log.isDebugEnabled()) {
                log.debug("modbus任务组已停止: {}", modbusId);
            }
        } else {
            log.warn("要移除的modbus不存在: {}", modbusId);
        }
    }

    public void shutdown() {
        // Stops collectors only; connectors registered through createInstance stay in their map.
        activeTasks.values().forEach(ModbusCollector::stop);
        activeTasks.clear();
    }

    /**
     * 构建 ModbusConnector 对象
     *
     * @param config modbus配置
     */
    public void createInstance(CfgModbus config) {
        // compute swaps the entry atomically for this id, disconnecting any previous connector
        // before the new one takes its place.
        MODBUS_INSTANCE_MAP.compute(config.getId(), (k, e) -> {
            if (e != null) {
                e.disconnectLock();
            }
            return new ModbusConnector(config);
        });
    }

    /**
     * 移除实例
     *
     * @param id 连接ID
     */
    public void removeInstance(String id) {
        ModbusConnector connector = MODBUS_INSTANCE_MAP.remove(id);
        if (connector != null) {
            connector.disconnectLock();
        }
    }

    /**
     * 读取数据
     *
     * @param slaveId  从机地址
     * @param id       连接ID（ip + port）唯一标识
     * @param sections 分组条件
     * @return 寄存器的数组
     */
    public Integer[] read(int slaveId, String id, List<ReadBySection> sections) throws Exception {
        // A null result means no connector is registered for this id, not an empty read.
        ModbusConnector connector = MODBUS_INSTANCE_MAP.get(id);
        if (connector != null) {
            return connector.readRegisters(slaveId, sections);
        }
        return null;
    }

    /**
     * 写入数据
     *
     * @param id        连接ID（ip+port）唯一标识
     * @param slaveId   从机地址
     * @param startAddr 起始地址
     * @param registers 写入的数据
     * @return 是否成功
     */
    public boolean write(String id, int slaveId, int startAddr, int[] registers) throws Exception {
        // False here also covers an unknown id, so it does not alone show that the device refused
        // the write.
        ModbusConnector connector = MODBUS_INSTANCE_MAP.get(id);
        if (connector != null) {
            return connector.writeRegisters(slaveId, startAddr, registers);
        }
        return false;
    }

    public synchronized void initTimes(Integer value) {
        // A null value returns without setting the flag, so a later non-null call is still
        // accepted.
        if (value == null) {
            return;
        }
        if (initialized) {
            throw new IllegalStateException("ModbusFactory.RETRY_TIMES 已初始化，禁止重复设置");
        }
        RETRY_TIMES = value;
        initialized = true;
    }

    public int retryTimes() {
        return RETRY_TIMES;
    }

}
