package cn.galtanex.applet.common.annotation;

import cn.galtanex.applet.common.serializer.DictFieldSerializer;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字典翻译，json输出时增加字段 "{字段名}Desc"，值为字典标签
 *
 * @see cn.galtanex.applet.common.serializer.DictFieldSerializer
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@JacksonAnnotationsInside
@JsonSerialize(using = DictFieldSerializer.class)
public @interface DictTrans {
    /**
     * 字典类型
     */
    String value();
}
