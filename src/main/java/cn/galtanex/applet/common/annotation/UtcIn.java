package cn.galtanex.applet.common.annotation;

import cn.galtanex.applet.common.enums.DatePattern;
import cn.galtanex.applet.common.serializer.UtcInDeserializer;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * json的utc时间反序列化<br>
 * 配合 {@link cn.galtanex.applet.common.serializer.UtcInDeserializer}使用
 *
 * @see cn.galtanex.applet.common.serializer.UtcInDeserializer 反序列化实现
 */
@JacksonAnnotationsInside
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@JsonDeserialize(using = UtcInDeserializer.class)
public @interface UtcIn {
    /**
     * UTC时间格式
     */
    DatePattern pattern() default DatePattern.DATE_TIME_PATTERN;
}
