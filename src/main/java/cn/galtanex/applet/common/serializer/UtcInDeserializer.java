/*
 * Jackson deserializer that parses date-time text given in the user's time zone and converts it to
 * UTC. createContextual makes a new instance for each property and copies the pattern from that
 * property's UtcIn annotation. deserialize then resolves the final format through
 * TirsciUtil.utcPattern, which is handed requestParams so it can look at the current request's
 * parameters.
 */
package cn.galtanex.applet.common.serializer;

import cn.galtanex.applet.common.annotation.UtcIn;
import cn.galtanex.applet.common.enums.DatePattern;
import cn.galtanex.applet.common.utils.DateUtil;
import cn.galtanex.applet.common.utils.TirsciUtil;
import cn.galtanex.applet.common.utils.UserUtil;
import cn.galtanex.applet.common.utils.WebUtil;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户时区的时间反序列化为0时区时间
 *
 * @see cn.galtanex.applet.common.annotation.UtcIn
 */
public class UtcInDeserializer extends JsonDeserializer<LocalDateTime> implements ContextualDeserializer {

    /**
     * Default used when the property has no UtcIn annotation.
     */
    private DatePattern pattern = DatePattern.DATE_TIME_PATTERN;

    @Override
    public LocalDateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String text = p.getValueAsString();
        // Blank or missing text gives null instead of a parse error.
        if (StringUtils.isBlank(text)) {
            return null;
        }
        String format = TirsciUtil.utcPattern(pattern, UtcInDeserializer::requestParams);
        // Parses the text with the resolved format, then passes the result and UserUtil.utc() to
        // DateUtil.ldtUtc for the conversion.
        return DateUtil.ldtUtc(DateUtil.parseDateTime(text, format), UserUtil.utc());
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) {
        // property is null when a root value is deserialized, so the default pattern is kept.
        UtcIn utcIn = property == null ? null : property.getAnnotation(UtcIn.class);
        // A new instance per property stops one property's pattern from changing another's,
        // because pattern is a mutable field.
        UtcInDeserializer deserializer = new UtcInDeserializer();
        if (utcIn != null) {
            deserializer.pattern = utcIn.pattern();
        }
        return deserializer;
    }

    /**
     * 请求参数（自定义格式 utcPattern）
     */
    private static Map<String, Object> requestParams() {
        Map<String, Object> params = new HashMap<>();
        HttpServletRequest request = WebUtil.request();
        if (request != null) {
            // Keeps only the first value of each parameter, and a parameter with no values maps to
            // null; without a current request the map stays empty.
            request.getParameterMap().forEach((k, v) -> params.put(k, v.length > 0 ? v[0] : null));
        }
        return params;
    }
}
