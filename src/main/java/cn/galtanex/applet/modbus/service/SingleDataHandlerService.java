/*
 * Turns one slave's register array into an entity of type T and passes it to singleHandler. Array
 * slot i is converted and copied into the property that ModbusDeviceFactory maps to index i. Then
 * the beforeCalculation hook runs on these unscaled values. After that each mapped property is
 * multiplied by the properties named in its config and written back.
 */
package cn.galtanex.applet.modbus.service;

import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.modbus.factory.ModbusDeviceFactory;
import cn.galtanex.applet.modbus.model.BaseReadModbusDeviceInfo;
import cn.galtanex.applet.modbus.model.CfgDeviceIndexMapping;
import cn.galtanex.applet.modbus.model.ModbusEntityConfig;
import cn.galtanex.applet.modbus.util.ModbusUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Modbus读取的子设备关键数据处理
 *
 * @param <T> 实体类
 */
public interface SingleDataHandlerService<T extends BaseReadModbusDeviceInfo> extends DataHandlerService {

    /**
     * 获取实例
     *
     * @return 具体实例
     */
    T newInstance();

    /**
     * 获取属性之后，用于处理每台子设备的数据。
     *
     * @param info 需要处理的数据
     */
    void singleHandler(T info);

    /**
     * 组装成deviceInfo后，进行计算之前的处理
     *
     * @param info 处理的数据
     */
    default void beforeCalculation(T info) {
        // do nothing
    }

    /**
     * 处理读取的数据
     *
     * @param data    读取的数据
     * @param mapping 设备及寄存器对应关系
     */
    @Override
    default void handleReport(Integer[] data, Map<Integer, CfgDeviceIndexMapping> mapping) {
        // do nothing
    }

    /**
     * 处理自定义匹配新方式读取的数据
     *
     * @param data     读取的数据
     * @param deviceId 子设备编号
     */
    @Override
    default void handleReport(Integer[] data, String deviceId) {
        // Null data or a blank device id returns silently, with no hook or handler called.
        if (data == null || StringUtils.isBlank(deviceId)) {
            return;
        }
        // newInstance must return a fresh non-null object, since setDeviceId is called on it
        // directly.
        T t = newInstance();
        t.setDeviceId(deviceId);
        // The runtime class is used, so the mappings of the concrete subclass are looked up.
        Class<T> clazz = PojoUtil.cast(t.getClass());
        Map<Integer, ModbusEntityConfig<T>> map = ModbusDeviceFactory.getInstance().getEntityMapper(clazz);
        int quantity = data.length;
        // 拷贝参数
        for (int i = 0; i < quantity; i++) {
            // Slots with no config are ignored, and mapped indexes at or past data.length are
            // never filled.
            ModbusEntityConfig<T> config = map.get(i);
            if (config != null) {
                Object v = convertValue(data[i], config);
                // A null register leaves the property at its previous value.
                if (v != null) {
                    PojoUtil.setProperty(t, config.getName(), v);
                }
            }
        }
        beforeCalculation(t);
        Map<String, ModbusEntityConfig<T>> nameMap = ModbusDeviceFactory.getInstance().nameEntityMapper(clazz);
        // 缩放数据
        for (Map.Entry<Integer, ModbusEntityConfig<T>> e : map.entrySet()) {
            ModbusEntityConfig<T> mec = e.getValue();
            String[] names = mec.getNames();
            BigDecimal v = mec.getGetter().apply(t);
            if (v == null) {
                continue;
            }
            if (ArrayUtils.isNotEmpty(names)) {
                for (String name : names) {
                    BigDecimal factor = nameMap.get(name).getGetter().apply(t);
                    // A null factor is skipped, so it acts as 1. For example, a value of 2 with
                    // factors 10 and null gives 20.
                    if (factor != null) {
                        v = v.multiply(factor);
                    }
                }
            }
            v = ModbusUtil.div(v, BigDecimal.ONE);
            mec.getSetter().accept(t, v);
        }
        singleHandler(t);
    }

    /**
     * 有符号、无符号、高位、低位解析以及缩放
     *
     * @param input  输入值
     * @param config 配置信息
     * @return 处理后的值
     */
    private BigDecimal convertValue(Integer input, ModbusEntityConfig<T> config) {
        if (input == null) {
            return null;
        }
        BigDecimal ratio = config.getRatio();
        BigDecimal val;
        if (config.isSigned()) {
            val = ModbusUtil.signed(input);
        } else {
            val = ModbusUtil.unsigned(input);
        }
        if (config.isHighBit()) {
            // Puts the value in the upper 16 bits, so 3 becomes 3 << 16 = 196608. longValue drops
            // any fraction first.
            val = BigDecimal.valueOf(val.longValue() << 16);
        }
        // ratio must be non-null.
        return val.multiply(ratio);
    }
}
