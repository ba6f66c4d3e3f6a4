/*
 * Static shortcuts to the current user's details, all going through the FrameworkUserService bean.
 * That bean is resolved once, when the class is initialised. Every accessor calls user(), which
 * asks the service for userInfo again, so several accessors in a row mean several service calls.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.service.FrameworkUserService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户相关信息
 *
 */
public class UserUtil {

    /**
     * Protected, so subclasses reach the same service instance.
     */
    protected static final FrameworkUserService SERVICE = SpringUtil.getBean(FrameworkUserService.class);

    /**
     * 获取当前用户角色信息
     *
     * @return 角色信息
     */
    public static List<String> userRole() {
        return user().getRoles();
    }

    /**
     * 获取当前用户权限信息
     *
     * @return 权限信息
     */
    public static List<String> userPermission() {
        return user().getPermissions();
    }

    /**
     * 获取当前用户名称
     *
     * @return 名称
     */
    public static String userName() {
        return user().getUserName();
    }

    /**
     * 获取当前用户部门名称
     *
     * @return 部门名称
     */
    public static String deptName() {
        return user().getDeptName();
    }

    /**
     * 获取当前用户id
     *
     * @return id
     */
    public static String uid() {
        return user().getId();
    }

    /**
     * 刷新用户信息
     */
    public static void refreshUser() {
        SERVICE.refreshUserInfo();
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    public static LoginUserVo user() {
        return SERVICE.userInfo();
    }

    /**
     * 获取用户信息
     *
     * @param token token
     * @param uid   用户id
     * @return 用户信息
     */
    public static LoginUserVo user(String token, String uid) {
        // Arguments reach the service in the order uid, token, the reverse of this method's
        // parameter order.
        return SERVICE.getUserInfo(uid, token);
    }

    public static String tenantId() {
        return user().getTenantId();
    }

    /**
     * 获取用户时区
     *
     * @return utc
     */
    public static String utc() {
        String utc = user().getTimeZone();
        // A missing or blank time zone raises AppException BIZ000100060 instead of returning a
        // default.
        if (StringUtils.isBlank(utc)) {
            throw new AppException("BIZ000100060");
        }
        return utc;
    }
}
