/*
 * Describes one Modbus gateway from the database configuration: its IP, its port and the buses
 * under it, each bus carrying its own interval and slave devices. Nothing in this class generates
 * the id when it is empty.
 */
package cn.galtanex.applet.modbus.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * 数据库配置 定义网关 IP、端口与总线
 */
public class DbDeviceModbus {

    @Schema(description = "IP + 端口唯一标识，为空时按 IP + 端口生成")
    private String id;

    @Schema(description = "IP")
    private String ip;

    /**
     * A primitive int, so an unset port reads as 0.
     */
    @Schema(description = "端口")
    private int port;

    @Schema(description = "总线 采集间隔与从机设备")
    private List<DbDeviceBus> busSlave;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public List<DbDeviceBus> getBusSlave() {
        return busSlave;
    }

    public void setBusSlave(List<DbDeviceBus> busSlave) {
        this.busSlave = busSlave;
    }
}
