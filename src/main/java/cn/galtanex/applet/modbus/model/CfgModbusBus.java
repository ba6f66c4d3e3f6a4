/*
 * Configuration of one bus: how often to poll and which slaves it holds, keyed by slave address.
 */
package cn.galtanex.applet.modbus.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

/**
 * MODBUS 配置过程中使用的从机地址下标设备 结构
 */
public class CfgModbusBus {

    /**
     * Boxed so it may be null; the 600-second default in the schema text is not applied in this
     * class.
     */
    @Schema(description = "采集间隔 默认 600秒")
    private Long pollInterval;

    @Schema(description = "从机地址--寄存器的下标映射的设备信息")
    private Map<Integer, CfgDeviceIdRegisterMapping> slaves;

    /**
     * Leaves both fields null, to be filled by the setters.
     */
    public CfgModbusBus() {
        // 空构造
    }

    public CfgModbusBus(Long pollInterval, Map<Integer, CfgDeviceIdRegisterMapping> slaves) {
        this.pollInterval = pollInterval;
        this.slaves = slaves;
    }

    public Long getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(Long pollInterval) {
        this.pollInterval = pollInterval;
    }

    public Map<Integer, CfgDeviceIdRegisterMapping> getSlaves() {
        return slaves;
    }

    public void setSlaves(Map<Integer, CfgDeviceIdRegisterMapping> slaves) {
        this.slaves = slaves;
    }
}
