package cn.galtanex.applet.common.utils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;

/**
 * 国际化工具
 */
public class I18nUtil {

    private I18nUtil() {
    }

    /**
     * 语言标签转地区，如 en-US、zh_CN；为空或无法识别时为 {@link Locale#CHINA}
     *
     * @param languageTag 语言标签
     * @return 地区
     */
    public static Locale locale(String languageTag) {
        // "en-US;q=0.8" gives "en-US" and "zh_CN" gives "zh-CN", the form forLanguageTag accepts.
        String tag = StringUtils.substringBefore(StringUtils.trimToEmpty(languageTag), ";").replace('_', '-');
        Locale locale = Locale.forLanguageTag(tag);
        // An unparseable tag yields an empty language, which falls back to China.
        return StringUtils.isEmpty(locale.getLanguage()) ? Locale.CHINA : locale;
    }

    /**
     * 按请求语言（Accept-Language 第一项）取国际化消息，没有配置时返回编码本身
     *
     * @param request 请求，可以为null
     * @param code    消息编码
     * @param params  消息参数
     * @return 消息
     */
    public static String propertyName(HttpServletRequest request, String code, Object... params) {
        Locale locale = Locale.CHINA;
        if (request != null && StringUtils.isNotBlank(request.getHeader("Accept-Language"))) {
            // Only the first listed language is used, and its q-weight is ignored.
            locale = locale(request.getHeader("Accept-Language").split(",")[0]);
        }
        ApplicationContext context = SpringUtil.getApplicationContext();
        if (context == null || code == null) {
            return code;
        }
        // The code doubles as the default message, so an unconfigured code comes back unchanged.
        return context.getMessage(code, params, code, locale);
    }
}
