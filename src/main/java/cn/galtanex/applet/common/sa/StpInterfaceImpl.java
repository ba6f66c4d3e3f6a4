/*
 * Supplies Sa-Token's permission and role checks with code lists from UserUtil. Both methods
 * ignore loginId and loginType, so the lists never depend on which account is being checked.
 */
package cn.galtanex.applet.common.sa;

import cn.dev33.satoken.stp.StpInterface;
import cn.galtanex.applet.common.utils.UserUtil;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 自定义权限验证接口扩展
 */
@Component // 保证此类被SpringBoot扫描，完成Sa-Token的自定义权限验证扩展
public class StpInterfaceImpl implements StpInterface {

    // 返回一个账号所拥有的权限码集合
    @Override
    public List<String> getPermissionList(Object loginId, String loginType) {
        return UserUtil.userPermission();
    }

    // 返回一个账号所拥有的"角色标识"集合 (权限与角色可分开校验)
    @Override
    public List<String> getRoleList(Object loginId, String loginType) {
        return UserUtil.userRole();
    }

}
