/*
 * Field-level annotation kept at runtime, carrying one required string value for i18n handling.
 */
package cn.galtanex.applet.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * i18n国际化注解。
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface I18nField {
    String value();
}
