/*
 * Per-thread user context holding user ID, token and tenant ID as plain mutable strings. It has no
 * logic, and unset fields stay null.
 */
package cn.galtanex.applet.common.core.model;

/**
 * 线程上下文中的用户信息
 *
 */
public class UserThreadInfo {
    /**
     * 用户ID
     */
    private String uid;
    /**
     * 用户标识
     */
    private String token;
    /**
     * 租户ID
     */
    private String tenantId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
