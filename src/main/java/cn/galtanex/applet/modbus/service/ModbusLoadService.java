package cn.galtanex.applet.modbus.service;

import cn.galtanex.applet.modbus.factory.ModbusFactory;

/**
 * Modbus初始化
 */
public interface ModbusLoadService {

    /**
     * 初始化modbus
     *
     * @param taskFactory task工厂
     */
    void initLoad(ModbusFactory taskFactory);

    /**
     * 定时刷库，检测版本变化
     */
    void checkForChanges();
}
