package cn.galtanex.applet.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体字段的操作日志设置
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OptLogField {
    /**
     * 不记录此字段
     */
    boolean ignore() default false;

    /**
     * 字段描述，代替 @Schema 的描述
     */
    String desc() default "";

    /**
     * 排序
     */
    int sort() default Integer.MAX_VALUE;
}
