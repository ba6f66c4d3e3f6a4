package cn.galtanex.applet.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数中子表数据的关联关系（字段为 List 时一对多）
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OptTie {
    /**
     * 子表实体类
     */
    Class<?> clazz();

    /**
     * 子表主键字段
     */
    String idName() default "id";

    /**
     * 子表中关联父表的外键字段
     */
    String foreignName();

    /**
     * 描述
     */
    String desc() default "";
}
