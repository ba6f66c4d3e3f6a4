/*
 * Configuration holder for the app prefix. It groups storage, WeChat payment, interface signing,
 * tenant, API path and login settings into nested objects, alongside one plain URL prefix. Each
 * nested group starts as an empty instance, so sub-settings can be read without a null check
 * unless a setter stores null.
 */
package cn.galtanex.applet.common.properties;

/**
 * 系统配置，前缀 app
 *
 */
public class AppValue {
    /**
     * 文件存储配置
     */
    private OssValue oss = new OssValue();
    /**
     * 微信支付配置
     */
    private WechatValue wechat = new WechatValue();
    /**
     * 图片、文件访问地址前缀
     */
    private String fontUrl;
    /**
     * 接口签名配置
     */
    private Sign sign = new Sign();
    /**
     * 租户配置
     */
    private Tenant tenant = new Tenant();
    /**
     * 接口路径配置
     */
    private ApiUrlValue apiUrl = new ApiUrlValue();
    /**
     * 登录配置
     */
    private LoginValue login = new LoginValue();

    public OssValue getOss() {
        return oss;
    }

    /**
     * Replaces the whole group; passing null makes later reads of getOss() return null.
     */
    public void setOss(OssValue oss) {
        this.oss = oss;
    }

    public WechatValue getWechat() {
        return wechat;
    }

    public void setWechat(WechatValue wechat) {
        this.wechat = wechat;
    }

    /**
     * DefaultPicServiceImpl joins this prefix to file IDs and treats null as an empty prefix.
     */
    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public Sign getSign() {
        return sign;
    }

    public void setSign(Sign sign) {
        this.sign = sign;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public ApiUrlValue getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(ApiUrlValue apiUrl) {
        this.apiUrl = apiUrl;
    }

    public LoginValue getLogin() {
        return login;
    }

    public void setLogin(LoginValue login) {
        this.login = login;
    }

    /**
     * 接口签名配置
     */
    public static class Sign {
        /**
         * 是否开启接口签名校验
         */
        private boolean signEnable;
        /**
         * 签名有效时间【单位：秒】
         */
        private int signExpTime;
        /**
         * 加密方式：sm 国密，其他为 RSA/AES
         */
        private String cryptoType;

        /**
         * Primitive boolean, so signature checking stays off unless it is configured.
         */
        public boolean isSignEnable() {
            return signEnable;
        }

        public void setSignEnable(boolean signEnable) {
            this.signEnable = signEnable;
        }

        /**
         * Primitive int, so the value is 0 when unset; a value of 300 stands for five minutes in
         * seconds.
         */
        public int getSignExpTime() {
            return signExpTime;
        }

        public void setSignExpTime(int signExpTime) {
            this.signExpTime = signExpTime;
        }

        /**
         * Null when unset; any value other than sm keeps the default RSA/AES handling.
         */
        public String getCryptoType() {
            return cryptoType;
        }

        public void setCryptoType(String cryptoType) {
            this.cryptoType = cryptoType;
        }
    }

    /**
     * 租户配置
     */
    public static class Tenant {
        /**
         * 是否开启多租户
         */
        private boolean enable;

        /**
         * Primitive boolean, so multi-tenancy is off unless it is configured.
         */
        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }
}
