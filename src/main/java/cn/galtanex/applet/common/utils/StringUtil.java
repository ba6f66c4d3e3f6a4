package cn.galtanex.applet.common.utils;

import java.util.Collection;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 拼接分隔符
     */
    public static final String SEPARATOR = ",";

    private StringUtil() {
    }

    /**
     * 用逗号拼接
     *
     * @param c 集合
     * @return 字符串，集合为null时返回null
     */
    public static String join(Collection<String> c) {
        // An empty collection gives an empty string, not null.
        return c == null ? null : StringUtils.join(c, SEPARATOR);
    }

    /**
     * 转换后用逗号拼接
     */
    public static <T> String join(Collection<T> c, Function<? super T, String> f) {
        return c == null ? null : join(PojoUtil.toList(c, f));
    }

    /**
     * 去掉json中字符串以外的空白字符
     *
     * @param json json
     * @return 压缩后的json
     */
    public static String compressJson(String json) {
        if (json == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(json.length());
        boolean inString = false;
        boolean escape = false;
        // Outside strings all whitespace is dropped; inside strings every character is kept.
        // Example: { "a b" : 1 } becomes {"a b":1}.
        for (char c : json.toCharArray()) {
            if (inString) {
                sb.append(c);
                // An escape covers only the next character, so an escaped quote does not end the
                // string.
                if (escape) {
                    escape = false;
                } else if (c == '\\') {
                    escape = true;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (!Character.isWhitespace(c)) {
                if (c == '"') {
                    inString = true;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
