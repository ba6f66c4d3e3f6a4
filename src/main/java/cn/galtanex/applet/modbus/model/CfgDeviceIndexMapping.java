/*
 * Carries one register-index-to-device-property entry used while Modbus collection is configured:
 * the owning device, the number of registers the value spans and its property type as text. It is
 * a plain mutable bean with no checks.
 */
package cn.galtanex.applet.modbus.model;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * MODBUS 配置过程中使用的 寄存器下标--设备属性 结构
 */
public class CfgDeviceIndexMapping {

    @Schema(description = "设备id")
    private String deviceId;

    @Schema(description = "寄存器长度")
    private int length;

    @Schema(description = "属性的类型")
    private String type;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
