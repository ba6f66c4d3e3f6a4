/*
 * Runtime, class-level container annotation holding several ConditionalField entries, so one type
 * can carry more than one.
 */
package cn.galtanex.applet.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 条件必填注解的容器，{@link ConditionalField} 可重复使用
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConditionalRequired {
    ConditionalField[] value();
}
