/*
 * Groups small static helpers that share no mutable state besides one SecureRandom. They run a
 * supplier while swallowing its exceptions and fill SLF4J-style {} placeholders in a string. They
 * also draw secure random integers, test whether a Jackson bean property has a LocalDateTime,
 * LocalTime or LocalDate type, and choose the date pattern string for a DatePattern, which is read
 * from a supplied map when the pattern is custom.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.enums.DatePattern;
import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.function.SupplierException;

import com.fasterxml.jackson.databind.BeanProperty;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * 不容易分类的工具类
 */
@Slf4j
public class TirsciUtil {

    private TirsciUtil() {
    }

    /**
     * 忽略异常
     */
    public static <T> T tryCatch(SupplierException<T> supplier) {
        try {
            // Any Exception becomes null, so a null result does not tell a failure apart from a
            // supplier that itself returned null, while Errors still propagate.
            return supplier.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 模板占位符格式化字符串
     *
     * @param strPattern 有占位符的字符串
     * @param argArray 占位符数组
     * @return 格式化字符串
     */
    public static String format(final String strPattern, final Object... argArray) {
        // A null or empty pattern, or a missing or empty argument array, returns the pattern
        // untouched, so any placeholders stay literal.
        if (StringUtils.isEmpty(strPattern) || ArrayUtils.isEmpty(argArray)) {
            return strPattern;
        }
        // Each {} is replaced in order by the next argument, for example "a {} b {}" with 1, 2
        // gives "a 1 b 2".
        FormattingTuple tuple = MessageFormatter.arrayFormat(strPattern, argArray);
        return tuple.getMessage();
    }

    /**
     * A single SecureRandom instance serves every nextInt call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 返回一个伪随机的0（包括）到指定范围（不包括）的数。
     * @param bound 此随机数的上限（不包括）
     * @return 随机数
     */
    public static int nextInt(int bound) {
        // bound must be positive or SecureRandom throws IllegalArgumentException, and nextInt(10)
        // yields 0 to 9.
        return RANDOM.nextInt(bound);
    }

    /**
     * 判断字段是否为时间类型字段
     *
     * @param property 字段对象
     * @return true为时间类型字段
     */
    public static boolean isTimeField(BeanProperty property) {
        if (property != null) {
            // Uses the raw class, so any generic parameters are ignored.
            Class<?> clazz = property.getType().getRawClass();
            // Subclasses of these three types also count, and a null property falls through to
            // false.
            return LocalDateTime.class.isAssignableFrom(clazz)
                    || LocalTime.class.isAssignableFrom(clazz)
                    || LocalDate.class.isAssignableFrom(clazz);
        }
        return false;
    }

    /**
     * 获取时间类型模式模板
     *
     * @param pattern 预定义时间类型模式
     * @param supplier 自定义模式时提供包含 utcPattern 的参数
     * @return 转换pattern
     */
    public static String utcPattern(DatePattern pattern, Supplier<Map<String, Object>> supplier) {
        if (pattern == DatePattern.CUSTOMIZE) {
            // The supplier is only invoked for CUSTOMIZE.
            Map<String, Object> object = supplier.get();
            // A null map or a missing key gives null here, which the blank check rejects with an
            // error code.
            String utcPattern = MapUtils.getString(object, "utcPattern");
            if (StringUtils.isBlank(utcPattern)) {
                throw new CavException("BIZ000100061");
            }
            return utcPattern;
        }
        // Every other constant returns its own predefined pattern.
        return pattern.getPattern();
    }
}
