/*
 * Supplies the Modbus collection configuration by returning the mapper's gateway list unchanged.
 * ConditionalOnSingleCandidate makes the bean depend on Spring finding a single ModbusDataService
 * candidate when the condition is evaluated.
 */
package cn.galtanex.applet.modbus.service.impl;

import cn.galtanex.applet.modbus.mapper.ModbusConfigMapper;
import cn.galtanex.applet.modbus.model.DbDeviceModbus;
import cn.galtanex.applet.modbus.service.ModbusDataService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * 默认从数据库表（modbus_gateway / modbus_bus / modbus_slave / modbus_register）读取 Modbus 采集配置
 */
@Service
@ConditionalOnSingleCandidate(ModbusDataService.class)
public class DefaultModbusDataServiceImpl implements ModbusDataService {

    @Resource
    private ModbusConfigMapper modbusConfigMapper;

    @Override
    public List<DbDeviceModbus> loadModbusConfigs() {
        // Nothing is cached, so each call runs the query again.
        return modbusConfigMapper.selectModbusConfigs();
    }
}
