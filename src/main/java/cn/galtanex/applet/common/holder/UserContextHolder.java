/*
 * Keeps the current user's id, token and tenant id, plus a Locale, in two TransmittableThreadLocal
 * slots so values set on a request thread also reach child threads. setInfo(request) fills both
 * slots from the logged-in user and the Accept-Language header. getLocale fills them lazily on its
 * first read. Call clear when a request ends, because a pooled thread would otherwise keep the
 * previous user's data.
 */
package cn.galtanex.applet.common.holder;

import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.core.model.UserThreadInfo;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.utils.I18nUtil;
import cn.galtanex.applet.common.utils.SpringUtil;
import cn.galtanex.applet.common.utils.UserUtil;
import cn.galtanex.applet.common.utils.WebUtil;

import com.alibaba.ttl.TransmittableThreadLocal;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 本地用户信息， (可以支持子线程传递用户信息JDK ThreadLocal做不到)， <br>
 * 同时可以自动设置语言信息 <br>
 * 如果语言信息为空会自动重新获取
 *
 */
public class UserContextHolder {
    /**
     * 地区信息
     */
    private static final ThreadLocal<Locale> LOCALE_HOLDER = new TransmittableThreadLocal<>();
    /**
     * 上下文信息
     */
    private static final ThreadLocal<UserThreadInfo> CONTEXT_HOLDER = new TransmittableThreadLocal<>();

    /**
     * 验证服务
     */
    private static final FrameworkAuthService AUTH_SERVICE = SpringUtil.getBean(FrameworkAuthService.class);

    /**
     * 设置用户信息, 顺便设置语言信息
     *
     * @param request request 用户请求
     */
    public static void setInfo(HttpServletRequest request) {
        // The locale is worked out first and stored last, whether or not a user is logged in.
        Locale locale = localByRequest(request);
        LoginUserVo user = UserUtil.user();
        // With no logged-in user the context slot is left as it was rather than cleared, so any
        // earlier value stays.
        if (user != null) {
            String token = AUTH_SERVICE.token();
            UserContextHolder.setInfo(user.getId(), token, user.getTenantId());
        }
        LOCALE_HOLDER.set(locale);
    }

    /**
     * 设置用户信息
     *
     * @param uid      用户ID
     * @param token    用户标识
     * @param tenantId 租户ID
     */
    public static void setInfo(String uid, String token, String tenantId) {
        // Replaces the whole context with a fresh object, which drops any fields set earlier.
        UserThreadInfo info = new UserThreadInfo();
        info.setUid(uid);
        info.setToken(token);
        info.setTenantId(tenantId);
        CONTEXT_HOLDER.set(info);
    }

    /**
     * 设置租户ID
     *
     * @param tenantId 租户ID
     */
    public static void setTenantId(String tenantId) {
        // Updates the tenant in place, creating a context with null uid and token if none exists
        // yet.
        UserThreadInfo user = CONTEXT_HOLDER.get();
        if (user == null) {
            user = new UserThreadInfo();
        }
        user.setTenantId(tenantId);
        CONTEXT_HOLDER.set(user);
    }

    /**
     * 获取租户ID
     *
     * @return String
     */
    public static String getTenantId() {
        UserThreadInfo user = CONTEXT_HOLDER.get();
        if (user != null) {
            return user.getTenantId();
        }
        return null;
    }

    /**
     * 获取地区信息
     *
     * @return {@link Locale}
     */
    public static Locale getLocale() {
        return getLocale(WebUtil.request());
    }

    /**
     * 获取地区信息
     *
     * @param request 请求
     * @return {@link Locale}
     */
    public static Locale getLocale(HttpServletRequest request) {
        // With no locale set, this runs setInfo(request), which also stores user info as a side
        // effect; a null request gives Locale.CHINA.
        Locale locale = LOCALE_HOLDER.get();
        if (locale == null) {
            UserContextHolder.setInfo(request);
            locale = LOCALE_HOLDER.get();
        }
        return locale;
    }

    /**
     * 获取用户信息
     *
     * @return UserThreadInfo
     */
    public static UserThreadInfo getInfo() {
        return CONTEXT_HOLDER.get();
    }

    /**
     * 清除信息
     */
    public static void clear() {
        CONTEXT_HOLDER.remove();
        LOCALE_HOLDER.remove();
    }

    /**
     * 从请求中获取语言
     *
     * @param request 请求
     * @return {@link Locale}
     */
    private static Locale localByRequest(HttpServletRequest request) {
        // Falls back to Locale.CHINA when there is no request or the header is blank; otherwise
        // only the first comma-separated entry is used, e.g. "en-US,en;q=0.9" passes "en-US" to
        // I18nUtil.
        Locale locale = Locale.CHINA;
        if (request != null) {
            final String headerValue = request.getHeader("Accept-Language");
            if (StringUtils.isNotBlank(headerValue)) {
                final String acceptLanguage = headerValue.split(",")[0];
                locale = I18nUtil.locale(acceptLanguage);
            }
        }
        return locale;
    }

    /**
     * Sets only the locale from a language tag and leaves the user context unchanged.
     */
    public static void setLocale(String language) {
        LOCALE_HOLDER.set(I18nUtil.locale(language));
    }
}
