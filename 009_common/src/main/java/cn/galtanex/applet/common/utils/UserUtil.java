/*
 * Static shortcuts for reading the current user's details through one FrameworkUserService bean.
 * Every getter calls user() again, so each read is a separate SERVICE.userInfo() call, not a value
 * held in this class.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.service.FrameworkUserService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户工具类
 */
public class UserUtil {

    /**
     * Resolved once when the class is first loaded, so the Spring context must already hold this
     * bean by then.
     */
    protected static final FrameworkUserService SERVICE = SpringUtil.getBean(FrameworkUserService.class);

    /**
     * 获取用户角色
     */
    public static List<String> userRole() {
        return user().getRoles();
    }

    /**
     * 获取用户权限
     */
    public static List<String> userPermission() {
        return user().getPermissions();
    }

    /**
     * 获取用户账号
     */
    public static String userName() {
        return user().getUserName();
    }

    /**
     * 获取用户部门名称
     */
    public static String deptName() {
        return user().getDeptName();
    }

    /**
     * 获取用户id
     */
    public static String uid() {
        return user().getId();
    }

    /**
     * 刷新用户信息缓存
     */
    public static void refreshUser() {
        SERVICE.refreshUserInfo();
    }

    /**
     * 获取平台用户信息，当前用户
     */
    public static LoginUserVo user() {
        return SERVICE.userInfo();
    }

    /**
     * 获取访问用户信息
     */
    public static LoginUserVo user(String token, String uid) {
        // Looks up a user from an explicit token and id instead of the current one.
        return SERVICE.getUserInfo(token, uid);
    }

    /**
     * 当前租户id
     */
    public static String tenantId() {
        return user().getTenantId();
    }

    /**
     * UTC时区
     */
    public static String utc() {
        String utc = user().getTimeZone();
        // A blank or null zone is rejected with a coded CavException instead of being returned.
        if (StringUtils.isBlank(utc)) {
            throw new CavException("BIZ000100060");
        }
        return utc;
    }

}
