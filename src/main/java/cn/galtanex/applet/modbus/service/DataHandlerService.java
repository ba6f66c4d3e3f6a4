package cn.galtanex.applet.modbus.service;

import cn.galtanex.applet.modbus.model.CfgDeviceIndexMapping;
import cn.galtanex.applet.modbus.model.CfgModbus;

import java.util.Map;

import org.springframework.scheduling.annotation.Async;

/**
 * Modbus数据处理
 */
public interface DataHandlerService {

    /**
     * 处理modbus读取的数据
     *
     * @param data     读取的数据
     * @param mapping  设备及寄存器对应关系
     */
    @Async
    void handleReport(Integer[] data, Map<Integer, CfgDeviceIndexMapping> mapping);

    /**
     * 处理modbus读取的数据
     *
     * @param data     读取的数据
     * @param deviceId 子设备编号
     */
    @Async
    void handleReport(Integer[] data, String deviceId);

    /**
     * 处理异常场景
     *
     * @param config  modbus配置信息
     * @param slaveId 子设备编号
     * @param error   错误原因
     */
    void handleError(CfgModbus config, int slaveId, Throwable error);
}
