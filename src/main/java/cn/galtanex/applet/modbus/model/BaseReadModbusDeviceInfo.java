/*
 * Base type for device objects filled from Modbus registers, holding the device id that every
 * subclass shares. Its toString lists the device id and then each ModbusCalc field of the runtime
 * class as description:value. Fields with index -1 are listed too, unlike in the factory's
 * mapping.
 */
package cn.galtanex.applet.modbus.model;

import cn.galtanex.applet.common.annotation.ModbusCalc;
import cn.galtanex.applet.common.utils.PojoUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Field;

/**
 * Modbus 读取设备的基础属性
 */
public abstract class BaseReadModbusDeviceInfo {

    @Schema(description = "设备ID")
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("设备ID：").append(deviceId).append(" ").append(" ");
        // getClass resolves to the concrete subclass, whose own declared fields are read;
        // annotated fields of intermediate superclasses are not listed.
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            ModbusCalc calc = field.getAnnotation(ModbusCalc.class);
            if (calc != null) {
                sb.append(calc.description()).append(":").append((Object) PojoUtil.getProperty(this, field)).append(" ").append(" ");
            }
        }
        return sb.toString();
    }
}
