/*
 * Runnable, one per bus, that walks every slave mapping of the bus, reads the mapping's register
 * sections through the ModbusFactory singleton, and passes the data to a DataHandlerService. The
 * handler is looked up lazily in the Spring context, by bean name when one is configured and
 * otherwise by type, then cached on the mapping so later runs reuse it. A failed read is reported
 * to the handler, and the thread then sleeps five seconds before going on to the next slave, so
 * one failing slave delays the rest of the pass.
 */
package cn.galtanex.applet.modbus.core;

import cn.galtanex.applet.common.utils.SpringUtil;
import cn.galtanex.applet.modbus.factory.ModbusFactory;
import cn.galtanex.applet.modbus.model.CfgDeviceIdRegisterMapping;
import cn.galtanex.applet.modbus.model.CfgDeviceIndexMapping;
import cn.galtanex.applet.modbus.model.CfgModbus;
import cn.galtanex.applet.modbus.model.CfgModbusBus;
import cn.galtanex.applet.modbus.service.DataHandlerService;
import cn.galtanex.applet.modbus.util.ModbusUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class BusSlaveCollector implements Runnable {
    private final CfgModbus config;
    /**
     * 各种参数采集信息 字段倍率等
     */
    private final Map<Integer, CfgDeviceIdRegisterMapping> mappings;

    public BusSlaveCollector(CfgModbus config, CfgModbusBus modbusBus) {
        this.config = config;
        this.mappings = modbusBus.getSlaves();
    }

    /**
     * 执行采集任务
     * 采集过程
     * 1、根据slaveId采集相关参数
     * 2、添加采集报告
     */
    @Override
    public void run() {
        for (Map.Entry<Integer, CfgDeviceIdRegisterMapping> e : mappings.entrySet()) {
            int slaveId = e.getKey();
            CfgDeviceIdRegisterMapping mapping = e.getValue();
            // The thread is renamed for each slave so its logs name the gateway and slave being
            // read; the last name stays set after the loop.
            Thread.currentThread().setName("slave-collector-" + ModbusUtil.modbusKey(config.getIp(), config.getPort(), slaveId));
            DataHandlerService dataHandler = dataHandler(mapping);
            try {
                // 设备层级的批量数据采集
                Integer[] data = ModbusFactory.getInstance().read(slaveId, config.getId(), mapping.getSections());
                // Null data means no section could be read at all; in that case nothing is
                // reported and no error is raised.
                if (dataHandler != null && data != null) {
                    // Data is reported twice: once against the whole device-id map, then again for
                    // only the first entry's device id. An empty map makes next() throw
                    // NoSuchElementException, which the catch below reports.
                    dataHandler.handleReport(data, mapping.getDeviceIdMap());

                    // 找到第一个存在的索引
                    CfgDeviceIndexMapping first = mapping.getDeviceIdMap().values().iterator().next();

                    // 使用 handleReport(data, deviceId) 重载方法
                    dataHandler.handleReport(data, first.getDeviceId());
                }
            } catch (Exception ex) {
                if (dataHandler != null) {
                    dataHandler.handleError(config, slaveId, ex);
                }
                // The five-second pause runs after every failure, even when no handler was found.
                handleReconnectionDelay();
            }
        }
    }

    /**
     * Resolves the handler once per mapping; a bean that cannot be found makes SpringUtil fail
     * inside the try, so it surfaces as a read error.
     */
    private DataHandlerService dataHandler(CfgDeviceIdRegisterMapping mapping) {
        DataHandlerService handlerService = mapping.getHandlerService();
        if (handlerService == null) {
            if (StringUtils.isNotBlank(mapping.getHandleServiceName())) {
                handlerService = SpringUtil.getBean(mapping.getHandleServiceName());
            } else {
                handlerService = SpringUtil.getBean(DataHandlerService.class);
            }
            // Caching on the mapping means a bean-name change takes effect only on a new mapping
            // object.
            mapping.setHandlerService(handlerService);
        }
        return handlerService;
    }

    private void handleReconnectionDelay() {
        try {
            TimeUnit.SECONDS.sleep(5);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag so the executor running this task can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
