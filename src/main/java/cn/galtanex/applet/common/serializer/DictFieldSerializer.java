/*
 * Jackson contextual serializer for String properties marked with DictTrans. createContextual
 * reads the annotation and records a companion field name. serialize then writes the raw value,
 * followed by that translated field.
 */
package cn.galtanex.applet.common.serializer;

import cn.galtanex.applet.common.annotation.DictTrans;
import cn.galtanex.applet.common.utils.DictTransUtil;
import cn.galtanex.applet.common.utils.PojoUtil;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;

import java.io.IOException;

/**
 * 字典翻译值序列化
 *
 * @see DictTransUtil
 */
public class DictFieldSerializer extends JsonSerializer<String> implements ContextualSerializer {
    // 翻译结果的字段名
    private String fieldName;
    // 字典注解
    private DictTrans dict;

    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeObject(value);
        // Adds a sibling property: for a property named status, this writes statusDesc with
        // DictTransUtil's translation of the value.
        gen.writeStringField(fieldName, DictTransUtil.dictTrans(value, dict));
    }

    @Override
    public JsonSerializer<?> createContextual(SerializerProvider prov, BeanProperty property) {
        DictTrans dict = PojoUtil.annotationSerializable(property, false, DictTrans.class);
        if (dict != null) {
            // State is set on this same instance, which is then returned, so it holds whichever
            // property was configured last.
            this.fieldName = property.getName() + "Desc";
            this.dict = dict;
            return this;
        }
        return null;
    }
}
