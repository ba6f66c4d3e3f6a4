/*
 * Database form of a bus definition: the bus number, polling interval and list of slave devices.
 * Here the bus number is a field, while CfgModbus keeps a CfgModbusBus under that number as a map
 * key.
 */
package cn.galtanex.applet.modbus.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * 数据库配置 定义总线 采集间隔与从机设备
 */
public class DbDeviceBus {

    @Schema(description = "总线")
    private int bus;

    /**
     * Boxed, so it may be null; this class applies no default.
     */
    @Schema(description = "延迟时间 即循环时间 秒 默认10分钟一次")
    private Long pollInterval;

    @Schema(description = "从机地址 设备信息")
    private List<DbDeviceSlave> slaveDevices;

    public int getBus() {
        return bus;
    }

    public void setBus(int bus) {
        this.bus = bus;
    }

    public Long getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(Long pollInterval) {
        this.pollInterval = pollInterval;
    }

    public List<DbDeviceSlave> getSlaveDevices() {
        return slaveDevices;
    }

    public void setSlaveDevices(List<DbDeviceSlave> slaveDevices) {
        this.slaveDevices = slaveDevices;
    }
}
