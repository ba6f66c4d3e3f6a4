/*
 * Configuration for one Modbus connection, identified by id, with the IP and port to reach.
 * busSlave maps each bus number to that bus's slaves and their devices. sign flattens this tree
 * into text listing bus, slave and device ids.
 */
package cn.galtanex.applet.modbus.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;

/**
 * MODBUS 配置过程中使用的数据 结构
 */
public class CfgModbus {

    @Schema(description = "IP + 端口唯一标识")
    private String id;

    @Schema(description = "IP")
    private String ip;

    @Schema(description = "端口")
    private int port;

    @Schema(description = "总线 从机地址--寄存器的下标映射的设备信息")
    private Map<Integer, CfgModbusBus> busSlave;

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

    public Map<Integer, CfgModbusBus> getBusSlave() {
        return busSlave;
    }

    public void setBusSlave(Map<Integer, CfgModbusBus> busSlave) {
        this.busSlave = busSlave;
    }

    /**
     * Example: bus 1 whose slave 3 has devices A at index 0 and B at index 10 gives "1[3:A,B,]  ".
     * A null or empty busSlave gives "". Order follows each map's iteration order.
     */
    public String sign() {
        StringBuilder sb = new StringBuilder("");
        if (MapUtils.isNotEmpty(busSlave)) {
            for (Map.Entry<Integer, CfgModbusBus> e : busSlave.entrySet()) {
                sb.append(e.getKey()).append("[");
                // Assumes getSlaves is non-null for every bus present; only the device map is
                // null-guarded.
                for (Map.Entry<Integer, CfgDeviceIdRegisterMapping> dir : e.getValue().getSlaves().entrySet()) {
                    sb.append(dir.getKey()).append(":");
                    for (Map.Entry<Integer, CfgDeviceIndexMapping> dim : MapUtils.emptyIfNull(dir.getValue().getDeviceIdMap()).entrySet()) {
                        sb.append(dim.getValue().getDeviceId()).append(",");
                    }
                }
                sb.append("]  ");
            }
        }
        return sb.toString();
    }
}
