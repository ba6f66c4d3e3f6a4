/*
 * Bean holding the path settings for authentication, parameter encryption and response wrapping,
 * plus the wrapping switch; it only stores the values and checks none of them.
 */
package cn.galtanex.applet.common.properties;

import java.util.List;

public class ApiUrlValue {
    /**
     * 认证处理 路径， 不配置不处理
     */
    private List<String> authPatterns;
    /**
     * 认证排除路径配置，不配置、为空拦截全部【优先级大于authPatterns】
     */
    private List<String> authExcludePath;
    /**
     * 参数加解密处理路径【不配置不处理】
     */
    private List<String> paramsPatterns;
    /**
     * API 返回 值 包装处理，不配置不处理
     */
    private String wrapperUrl;
    /**
     * API 返回 值 【排除】包装处理路径，配置了wrapperUrl为空拦截全部
     */
    private List<String> wrapperExcludeUrl;

    /**
     * 是否开启返回值包装
     */
    private boolean wrapperEnable = false;

    /**
     * Like the other list settings, this is null, not an empty list, when it is not configured.
     */
    public List<String> getAuthPatterns() {
        return authPatterns;
    }

    public void setAuthPatterns(List<String> authPatterns) {
        this.authPatterns = authPatterns;
    }

    public List<String> getAuthExcludePath() {
        return authExcludePath;
    }

    public void setAuthExcludePath(List<String> authExcludePath) {
        this.authExcludePath = authExcludePath;
    }

    public List<String> getParamsPatterns() {
        return paramsPatterns;
    }

    public void setParamsPatterns(List<String> paramsPatterns) {
        this.paramsPatterns = paramsPatterns;
    }

    /**
     * A single String, while the other path settings are lists.
     */
    public String getWrapperUrl() {
        return wrapperUrl;
    }

    public void setWrapperUrl(String wrapperUrl) {
        this.wrapperUrl = wrapperUrl;
    }

    public List<String> getWrapperExcludeUrl() {
        return wrapperExcludeUrl;
    }

    public void setWrapperExcludeUrl(List<String> wrapperExcludeUrl) {
        this.wrapperExcludeUrl = wrapperExcludeUrl;
    }

    /**
     * Defaults to false, so wrapping stays off unless it is set.
     */
    public boolean isWrapperEnable() {
        return wrapperEnable;
    }

    public void setWrapperEnable(boolean wrapperEnable) {
        this.wrapperEnable = wrapperEnable;
    }
}
