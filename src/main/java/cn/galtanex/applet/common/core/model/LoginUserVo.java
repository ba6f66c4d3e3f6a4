/*
 * Serializable snapshot of a logged-in user kept in cache. It holds identity (ID, tenant ID, user
 * name, nickname), department name, WeChat openId, time zone, and lists of role and permission
 * codes. Fields are plain get/set with no defaults, so roles and permissions stay null, not empty,
 * until set.
 */
package cn.galtanex.applet.common.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户信息（缓存）
 *
 */
public class LoginUserVo implements Serializable {
    /**
     * 用户ID
     */
    private String id;
    /**
     * 租户ID
     */
    private String tenantId;
    /**
     * 用户名称
     */
    private String userName;
    /**
     * 用户昵称
     */
    private String nickName;
    /**
     * 部门名称
     */
    private String deptName;
    /**
     * 微信 openId
     */
    private String openId;
    /**
     * 用户时区
     */
    private String timeZone;
    /**
     * 角色
     */
    private List<String> roles;
    /**
     * 权限
     */
    private List<String> permissions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTimeZone() {
        // Kept as a raw string; no format is checked here.
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public List<String> getRoles() {
        return roles;
    }

    /**
     * The list is stored by reference, so changing it after this call also changes this object.
     */
    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }
}
