package cn.galtanex.applet.modbus.mapper;

import cn.galtanex.applet.modbus.model.DbDeviceModbus;

import java.util.List;

/**
 * 数据库中的 Modbus 采集配置：网关 → 总线 → 从机 → 寄存器
 */
public interface ModbusConfigMapper {

    /**
     * 读取全部网关的采集配置
     *
     * @return 网关配置
     */
    List<DbDeviceModbus> selectModbusConfigs();
}
