/*
 * Fixed description of one mapped field of a device-info class: its register index, name and
 * Field, its getter and setter, and the ModbusCalc values for ratio, sign, high bit and names. All
 * values are captured at construction and never changed, so one instance can serve every object of
 * that class.
 */
package cn.galtanex.applet.modbus.model;

import cn.galtanex.applet.common.annotation.ModbusCalc;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * ModbusEntityConfig 配置属性
 */
public class ModbusEntityConfig<T extends BaseReadModbusDeviceInfo> {

    private final int index;

    private final String name;

    private final Field field;

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal text, so a ratio of 0.1 is
     * stored as exactly 0.1 rather than its binary expansion.
     */
    private final BigDecimal ratio;

    private final boolean signed;

    private final boolean highBit;

    /**
     * Filled from the annotation's powerNames.
     */
    private final String[] names;

    private final Function<T, BigDecimal> getter;

    private final BiConsumer<T, BigDecimal> setter;

    public ModbusEntityConfig(ModbusCalc calc, int index, Field field,
                              Function<T, BigDecimal> getter, BiConsumer<T, BigDecimal> setter) {
        this.index = index;
        this.field = field;
        // Taken from the Field, so the name always matches the key used in the factory's name map.
        this.name = field.getName();
        this.getter = getter;
        this.setter = setter;
        this.ratio = BigDecimal.valueOf(calc.ratio());
        this.names = calc.powerNames();
        this.signed = calc.signed();
        this.highBit = calc.highBit();
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public Field getField() {
        return field;
    }

    public BigDecimal getRatio() {
        return ratio;
    }

    public boolean isSigned() {
        return signed;
    }

    public boolean isHighBit() {
        return highBit;
    }

    public String[] getNames() {
        return names;
    }

    public Function<T, BigDecimal> getGetter() {
        return getter;
    }

    public BiConsumer<T, BigDecimal> getSetter() {
        return setter;
    }
}
