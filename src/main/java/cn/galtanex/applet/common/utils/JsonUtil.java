package cn.galtanex.applet.common.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json工具（Jackson），转换失败时记录日志并返回null
 */
public class JsonUtil {

    private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * findAndAddModules registers the Jackson modules found on the classpath. Dates are written as
     * text, empty beans as {}, and unknown JSON fields are ignored on read.
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .findAndAddModules()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();

    private JsonUtil() {
    }

    /**
     * 对象转json
     */
    public static String toJson(Object o) {
        try {
            return MAPPER.writeValueAsString(o);
        } catch (Exception e) {
            log.error("对象转json失败：", e);
            return null;
        }
    }

    /**
     * 对象转格式化的json
     */
    public static String printerJson(Object o) {
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(o);
        } catch (Exception e) {
            log.error("对象转json失败：", e);
            return null;
        }
    }

    /**
     * json转对象
     */
    public static <T> T toPojo(String json, Class<T> clazz) {
        // Blank input and a parse failure both yield null, so callers cannot tell them apart.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            // The whole input is written to the log on failure.
            log.error("json转对象失败：{}", json, e);
            return null;
        }
    }

    /**
     * json数组转列表
     */
    public static <T> List<T> toPojos(String json, Class<T> clazz) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            log.error("json转列表失败：{}", json, e);
            return null;
        }
    }

    /**
     * json转Map
     */
    public static Map<String, Object> toMap(String json) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            // The diamond TypeReference takes Map<String, Object> from the return type. Nested
            // objects become maps and arrays become lists.
            return MAPPER.readValue(json, new TypeReference<>() {
            });
        } catch (Exception e) {
            log.error("json转Map失败：{}", json, e);
            return null;
        }
    }

    /**
     * json转节点
     */
    public static JsonNode toNode(String json) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return MAPPER.readTree(json);
        } catch (Exception e) {
            log.error("json解析失败：{}", json, e);
            return null;
        }
    }

    /**
     * 取json第一层某个key的值：值节点返回文本，对象或数组返回json
     *
     * @param json json
     * @param key  key
     * @return 值，没有时返回null
     */
    public static String key2Val(String json, String key) {
        JsonNode node = toNode(json);
        if (node == null) {
            return null;
        }
        JsonNode v = node.get(key);
        if (v == null || v.isNull()) {
            return null;
        }
        // For {"a":1,"b":{"c":2}}, "a" gives "1" and "b" gives {"c":2} as text. A JSON null or a
        // missing key gives null.
        return v.isValueNode() ? v.asText() : v.toString();
    }

    /**
     * 是否是json对象或数组
     */
    public static boolean isJson(String s) {
        if (StringUtils.isBlank(s)) {
            return false;
        }
        try {
            JsonNode node = MAPPER.readTree(s);
            // Only objects and arrays count, so 123 or "x" is false even though it is valid JSON.
            // HttpUtil relies on this to choose between JSON and XML.
            return node != null && node.isContainerNode();
        } catch (Exception e) {
            return false;
        }
    }
}
