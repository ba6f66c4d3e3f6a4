/*
 * Stores login and token settings: failed-login checking and its limit, whether tokens include the
 * user channel, token lifetime in milliseconds, i18n file loading and the Redis database index
 * used for tokens.
 */
package cn.galtanex.applet.common.properties;

public class LoginValue {
    /**
     * 是否开启登录错误校验
     */
    private boolean loginError;
    /**
     * token 是否包含用户渠道【web、pc等】
     */
    private boolean userChannel;
    /**
     * 错误次数 【loginError true时有效】
     */
    private Integer errorCount;
    /**
     * token 过期时间 【单位：毫秒】,多少毫秒以后过期
     */
    private Long expTime;
    /**
     * 是否需要国际化,加载国际化文件
     */
    private boolean i18n;
    /**
     * 存储token 的 redis 数据库
     */
    private Integer tokenDatabase;

    public boolean isLoginError() {
        return loginError;
    }

    public void setLoginError(boolean loginError) {
        this.loginError = loginError;
    }

    public boolean isUserChannel() {
        return userChannel;
    }

    public void setUserChannel(boolean userChannel) {
        this.userChannel = userChannel;
    }

    /**
     * A boxed Integer, so it is null when unset, whereas the boolean flags default to false.
     */
    public Integer getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(Integer errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * In milliseconds, e.g. 1800000 means tokens expire thirty minutes after issue; null when
     * unset.
     */
    public Long getExpTime() {
        return expTime;
    }

    public void setExpTime(Long expTime) {
        this.expTime = expTime;
    }

    public boolean isI18n() {
        return i18n;
    }

    public void setI18n(boolean i18n) {
        this.i18n = i18n;
    }

    /**
     * Null when unset, since nothing here gives it a default.
     */
    public Integer getTokenDatabase() {
        return tokenDatabase;
    }

    public void setTokenDatabase(Integer tokenDatabase) {
        this.tokenDatabase = tokenDatabase;
    }
}
