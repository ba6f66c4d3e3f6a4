/*
 * Builds and caches, per device-info class, the fields that carry a ModbusCalc annotation with an
 * index, each paired with a getter and setter from PojoUtil.getSet. Two views are kept per class:
 * one by register index, which is sorted because it is a TreeMap, and one by field name. The index
 * map is built lazily on the first getEntityMapper call for a class, and the name map is filled in
 * the same pass. So nameEntityMapper only finds a class after that call has run.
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

public class ModbusDeviceFactory {
    /**
     * Both outer maps are plain HashMaps created on first use.
     */
    private Map<Class<? extends BaseReadModbusDeviceInfo>, Map<Integer, ModbusEntityConfig<?>>> entityMapper;
    private Map<Class<? extends BaseReadModbusDeviceInfo>, Map<String, ModbusEntityConfig<?>>> nameEntityMapper;

    private ModbusDeviceFactory() {
    }

    private static class Holder {
        static final ModbusDeviceFactory INSTANCE = new ModbusDeviceFactory();
    }

    public static ModbusDeviceFactory getInstance() {
        return Holder.INSTANCE;
    }

    public <T extends BaseReadModbusDeviceInfo> Map<Integer, ModbusEntityConfig<T>> getEntityMapper(Class<T> clazz) {
        return this.entityMapper(clazz);
    }

    public <T extends BaseReadModbusDeviceInfo> Map<String, ModbusEntityConfig<T>> nameEntityMapper(Class<T> clazz) {
        return PojoUtil.cast(nameEntityMapper.get(clazz));
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseReadModbusDeviceInfo> Map<Integer, ModbusEntityConfig<T>> entityMapper(Class<T> clazz) {
        if (MapUtils.isEmpty(entityMapper) || !entityMapper.containsKey(clazz)) {
            // Only fields declared on clazz itself are scanned; inherited fields are not included.
            Field[] fields = clazz.getDeclaredFields();

            if (entityMapper == null) {
                entityMapper = new HashMap<>();
                nameEntityMapper = new HashMap<>();
            }
            Map<Integer, ModbusEntityConfig<?>> im = entityMapper.get(clazz);
            Map<String, ModbusEntityConfig<?>> nm = nameEntityMapper.get(clazz);
            if (!entityMapper.containsKey(clazz)) {
                im = new TreeMap<>();
                nm = new HashMap<>();
            }
            ModbusEntityConfig<T> entityConfig;
            for (Field field : fields) {
                ModbusCalc calc = field.getAnnotation(ModbusCalc.class);
                // An index of -1 excludes the field. If two fields share an index, whichever is
                // processed later replaces the earlier one in the index map, while both stay in
                // the name map.
                if (calc != null && calc.index() != -1) {
                    int index = calc.index();
                    Pair<Function<T, BigDecimal>, BiConsumer<T, BigDecimal>> pair =
                            PojoUtil.getSet(field, false);
                    entityConfig = new ModbusEntityConfig<>(calc
                            , index
                            , field
                            , pair.getKey()
                            , pair.getValue());
                    im.put(index, entityConfig);
                    nm.put(field.getName(), entityConfig);
                }
            }
            entityMapper.put(clazz, im);
            nameEntityMapper.put(clazz, nm);
        }
        return PojoUtil.cast(entityMapper.get(clazz));
    }
}
