/*
 * Runtime field annotation carrying per-field Modbus collection parameters: a description, a
 * register index, a multiplier, signedness and high-bit flags, and the names of other collected
 * parameters. Because it is kept at runtime, it can be read through reflection while data is
 * collected.
 */
package cn.galtanex.applet.common.annotation;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于采集modbus数据时，计算相关参数
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModbusCalc {

    @Schema(description = "注释")
    String description();

    @Schema(description = "寄存器 下标")
    int index() default -1;

    @Schema(description = "倍率")
    double ratio() default 1;

    @Schema(description = "有符号")
    boolean signed() default true;

    @Schema(description = "是否为高位")
    boolean highBit() default false;

    @Schema(description = "乘除本次采集到的参数名称")
    String[] powerNames() default {};
}
