/*
 * Decodes one device's raw register array into a fresh entity and passes it to singleHandler.
 * handleReport(data, deviceId) looks up the entity's field configs by array position, converts
 * each non-null word and sets the named property. It then calls beforeCalculation, and setValue
 * multiplies each set field by its related fields and rounds it to three decimals. The overload
 * that takes a mapping does nothing by default.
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

public interface SingleDataHandlerService<T extends BaseReadModbusDeviceInfo> extends DataHandlerService {
    /**
     * 实例对象
     * @return T
     */
    T newInstance();

    /**
     * 处理单个设备数据
     * @param info info
     */
    void singleHandler(T info);

    /**
     * 计算前置处理
     * @param info info
     */
    default void beforeCalculation(T info) {

    }

    @Override
    default void handleReport(Integer[] data, Map<Integer, CfgDeviceIndexMapping> mapping) {
    }

    @Override
    default void handleReport(Integer[] data, String deviceId) {
        // A null array or blank device id drops the report, so singleHandler is not called.
        if (data == null || StringUtils.isBlank(deviceId)) {
            return;
        }
        T t = newInstance();
        t.setDeviceId(deviceId);

        Class<T> clazz = PojoUtil.cast(t.getClass());
        Map<Integer, ModbusEntityConfig<T>> map = ModbusDeviceFactory.getInstance().getEntityMapper(clazz);
        int quantity = data.length;
        for (int i = 0; i < quantity; i++) {
            // Positions with no config are skipped, and config keys at or beyond data.length are
            // never read.
            ModbusEntityConfig<T> config = map.get(i);
            if (config != null) {
                Object v = convertValue(data[i], config);
                if (v != null) {
                    PojoUtil.setProperty(t, config.getName(), v);
                }
            }
        }
        // This runs after the raw scaled fields are set and before setValue reads them, so changes
        // made here feed the recalculation.
        this.beforeCalculation(t);

        // 用关联字段的值重新计算
        setValue(t, map, clazz);
        this.singleHandler(t);
    }

    private void setValue(T t, Map<Integer, ModbusEntityConfig<T>> map, Class<T> clazz) {
        Map<String, ModbusEntityConfig<T>> nameMap = ModbusDeviceFactory.getInstance().nameEntityMapper(clazz);
        for (Map.Entry<Integer, ModbusEntityConfig<T>> e : map.entrySet()) {
            ModbusEntityConfig<T> mec = e.getValue();
            String[] names = mec.getNames();
            // A field whose value is null is skipped entirely, so it is neither multiplied nor
            // rounded.
            BigDecimal v = mec.getGetter().apply(t);
            if (v != null) {
                if (ArrayUtils.isNotEmpty(names)) {
                    for (String name : names) {
                        // Each listed name must be present in nameMap. A related field that is
                        // null is skipped rather than treated as zero.
                        BigDecimal factor = nameMap.get(name).getGetter().apply(t);
                        if (factor != null) {
                            v = v.multiply(factor);
                        }
                    }
                }
                // Dividing by one at scale 3 with HALF_UP only rounds, for example 1.23456 to
                // 1.235.
                v = ModbusUtil.div(v, BigDecimal.ONE);
                mec.getSetter().accept(t, v);
            }
        }
    }

    private BigDecimal convertValue(Integer input, ModbusEntityConfig<T> config) {
        if (input == null) {
            return null;
        }
        BigDecimal ratio = config.getRatio();
        BigDecimal val;
        // Signed reads the low 16 bits as a short, so 0xFFFF becomes -1, while unsigned masks
        // them, giving 65535.
        if (config.isSigned()) {
            val = ModbusUtil.signed(input);
        } else {
            val = ModbusUtil.unsigned(input);
        }
        if (config.isHighBit()) {
            // The word becomes the high half of a 32-bit value, and the ratio is applied after the
            // shift. Input 2 with ratio 0.1 gives 2 << 16 = 131072, then 13107.2.
            val = BigDecimal.valueOf(val.longValue() << 16);
        }
        return val.multiply(ratio);
    }
}
