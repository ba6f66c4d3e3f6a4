/*
 * Jackson serializer that writes a file ID string as its display URL, resolved through the showUrl
 * method of the BizExtensionService bean.
 */
package cn.galtanex.applet.common.serializer;

import cn.galtanex.applet.common.service.BizExtensionService;
import cn.galtanex.applet.common.utils.SpringUtil;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * 图片地址序列化，文件ID转换为访问地址
 *
 * @see cn.galtanex.applet.common.annotation.PicUrl
 */
public class PicUrlFieldSerializer extends JsonSerializer<String> {

    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // Looks up the bean on every value written; a null result from showUrl is written as JSON
        // null.
        gen.writeString(SpringUtil.getBean(BizExtensionService.class).showUrl(value));
    }
}
