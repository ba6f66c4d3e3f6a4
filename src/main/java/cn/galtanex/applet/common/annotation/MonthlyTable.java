package cn.galtanex.applet.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定使用按月动态表（要开启）
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MonthlyTable {
    /**
     * 偏移量(当前月0，上个月-1，正数按当前月处理)
     */
    int offset() default 0;
}
