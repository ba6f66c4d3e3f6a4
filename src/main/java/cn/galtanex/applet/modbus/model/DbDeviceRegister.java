/*
 * Database form of one device attribute: the device it belongs to, its attribute type, and where
 * its value lies in the registers, as an index and a length.
 */
package cn.galtanex.applet.modbus.model;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 数据库配置 定义设备属性 地址偏移，数据类型
 */
public class DbDeviceRegister {

    @Schema(description = "设备id")
    private String deviceId;

    @Schema(description = "属性的类型")
    private String attributeType;

    /**
     * Primitive int, so an unset value reads as 0.
     */
    @Schema(description = "寄存器下标序号")
    private int registerIndex;

    /**
     * Number of registers the value spans; also 0 when unset.
     */
    @Schema(description = "寄存器长度")
    private int registerLength;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public int getRegisterIndex() {
        return registerIndex;
    }

    public void setRegisterIndex(int registerIndex) {
        this.registerIndex = registerIndex;
    }

    public int getRegisterLength() {
        return registerLength;
    }

    public void setRegisterLength(int registerLength) {
        this.registerLength = registerLength;
    }
}
