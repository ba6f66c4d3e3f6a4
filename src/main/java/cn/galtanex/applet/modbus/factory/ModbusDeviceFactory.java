/*
 * Builds and caches, for each device-info class, one ModbusEntityConfig per field carrying a
 * ModbusCalc annotation with an index other than -1, filed in two maps: by register index in
 * ascending order, and by field name. getEntityMapper builds both maps for a class on its first
 * request and returns the index map. nameEntityMapper only reads the name cache, so
 * getEntityMapper must run first for a class. Before any such call the name cache itself is still
 * null.
 */
package cn.galtanex.applet.modbus.factory;

import cn.galtanex.applet.common.annotation.ModbusCalc;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.modbus.model.BaseReadModbusDeviceInfo;
import cn.galtanex.applet.modbus.model.ModbusEntityConfig;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 设备属性配置缓存
 */
public class ModbusDeviceFactory {

    /**
     * 设备属性 mapper（按寄存器下标）
     */
    private static Map<Class<? extends BaseReadModbusDeviceInfo>, Map<Integer, ModbusEntityConfig<?>>> ENTITY_MAPPER = null;

    /**
     * 设备属性 mapper（按属性名）
     */
    private static Map<Class<? extends BaseReadModbusDeviceInfo>, Map<String, ModbusEntityConfig<?>>> NAME_ENTITY_MAPPER = null;

    private ModbusDeviceFactory() {
    }

    /**
     * 静态内部类实现单例
     */
    private static class Holder {
        /**
         * The holder class is loaded, and the instance created, only when getInstance first
         * touches it.
         */
        static final ModbusDeviceFactory INSTANCE = new ModbusDeviceFactory();
    }

    public static ModbusDeviceFactory getInstance() {
        return Holder.INSTANCE;
    }

    public <T extends BaseReadModbusDeviceInfo> Map<Integer, ModbusEntityConfig<T>> getEntityMapper(Class<T> clazz) {
        return entityMapper(clazz);
    }

    /**
     * Does no building, so a class that getEntityMapper has not yet processed gets null here.
     */
    public <T extends BaseReadModbusDeviceInfo> Map<String, ModbusEntityConfig<T>> nameEntityMapper(Class<T> clazz) {
        return PojoUtil.cast(NAME_ENTITY_MAPPER.get(clazz));
    }

    /**
     * 组装 属性缓存
     *
     * @param clazz 对象.class 必须继承 BaseReadModbusDeviceInfo
     * @return 属性ModbusEntityConfig
     */
    private <T extends BaseReadModbusDeviceInfo> Map<Integer, ModbusEntityConfig<T>> entityMapper(Class<T> clazz) {
        // Building happens only when the cache is empty or lacks this class, so each class is
        // reflected over once and later calls just read.
        if (MapUtils.isEmpty(ENTITY_MAPPER) || !ENTITY_MAPPER.containsKey(clazz)) {
            // getDeclaredFields returns only the class's own fields, so annotated fields inherited
            // from a superclass are not mapped.
            Field[] fields = clazz.getDeclaredFields();
            // Both caches are created together, which keeps the name cache non-null whenever the
            // index cache exists.
            if (ENTITY_MAPPER == null) {
                ENTITY_MAPPER = new HashMap<>();
                NAME_ENTITY_MAPPER = new HashMap<>();
            }
            Map<Integer, ModbusEntityConfig<?>> im = ENTITY_MAPPER.get(clazz);
            Map<String, ModbusEntityConfig<?>> nm = NAME_ENTITY_MAPPER.get(clazz);
            if (!ENTITY_MAPPER.containsKey(clazz)) {
                // A TreeMap keeps the index map sorted, so iteration runs in ascending register
                // index whatever the field order.
                im = new TreeMap<>();
                nm = new HashMap<>();
            }
            for (Field field : fields) {
                ModbusCalc calc = field.getAnnotation(ModbusCalc.class);
                if (calc != null && calc.index() != -1) {
                    int index = calc.index();
                    // The pair's key is used as the getter and its value as the setter of the
                    // config below.
                    Pair<Function<T, BigDecimal>, BiConsumer<T, BigDecimal>> pair = PojoUtil.getSet(field, false);
                    ModbusEntityConfig<T> entityConfig = new ModbusEntityConfig<>(calc, index, field, pair.getKey(), pair.getValue());
                    // If two fields share an index, the later one replaces the earlier here, while
                    // the name map keeps both: fields a and b with index 5 give one index entry
                    // (b) but two name entries.
                    im.put(index, entityConfig);
                    nm.put(field.getName(), entityConfig);
                }
            }
            ENTITY_MAPPER.put(clazz, im);
            NAME_ENTITY_MAPPER.put(clazz, nm);
        }
        return PojoUtil.cast(ENTITY_MAPPER.get(clazz));
    }
}
