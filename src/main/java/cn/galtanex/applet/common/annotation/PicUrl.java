package cn.galtanex.applet.common.annotation;

import cn.galtanex.applet.common.serializer.PicUrlFieldSerializer;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 图片url输出，json输出类型如果是String，将转换为http://xxx
 * 只做json输出的时候处理
 *
 * @see cn.galtanex.applet.common.serializer.PicUrlFieldSerializer
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@JacksonAnnotationsInside
@JsonSerialize(using = PicUrlFieldSerializer.class)
public @interface PicUrl {
}
