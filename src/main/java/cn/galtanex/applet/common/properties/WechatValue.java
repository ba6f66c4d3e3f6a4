/*
 * Holds WeChat Pay settings: app and merchant identity, the location of the merchant key, callback
 * addresses and endpoint URLs. Each field has a plain getter and setter, with no defaults or
 * validation, so every getter returns null until the setting is configured.
 */
package cn.galtanex.applet.common.properties;

/**
 * 微信支付配置，前缀 app.wechat
 *
 */
public class WechatValue {
    /**
     * 小程序 appid
     */
    private String appid;
    /**
     * 商户号
     */
    private String mchId;
    /**
     * 商户证书序列号
     */
    private String mchSerialNo;
    /**
     * APIv3 密钥
     */
    private String apiV3Key;
    /**
     * 商户私钥文件路径
     */
    private String privateKeyPath;
    /**
     * 支付结果通知地址
     */
    private String notifyUrl;
    /**
     * 退款结果通知地址
     */
    private String refundCallbackUrl;
    /**
     * 退款接口地址
     */
    private String refundUrl;
    /**
     * 关单接口地址（%s 为商户订单号）
     */
    private String closeUrl;
    /**
     * 下单接口地址
     */
    private String unifiedOrderUrl;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getMchSerialNo() {
        return mchSerialNo;
    }

    public void setMchSerialNo(String mchSerialNo) {
        this.mchSerialNo = mchSerialNo;
    }

    /**
     * Returned as configured; nothing here checks its length or format.
     */
    public String getApiV3Key() {
        return apiV3Key;
    }

    public void setApiV3Key(String apiV3Key) {
        this.apiV3Key = apiV3Key;
    }

    /**
     * Holds a file path, not the key itself; reading and parsing the key file is left to the
     * caller.
     */
    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    /**
     * notifyUrl and refundCallbackUrl are separate addresses, one for payment results and one for
     * refund results.
     */
    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getRefundCallbackUrl() {
        return refundCallbackUrl;
    }

    public void setRefundCallbackUrl(String refundCallbackUrl) {
        this.refundCallbackUrl = refundCallbackUrl;
    }

    /**
     * refundUrl is the refund endpoint being called, while refundCallbackUrl is where refund
     * results are received.
     */
    public String getRefundUrl() {
        return refundUrl;
    }

    public void setRefundUrl(String refundUrl) {
        this.refundUrl = refundUrl;
    }

    /**
     * The stored value is a format template, so callers fill in the order number; for example,
     * String.format(closeUrl, orderNo).
     */
    public String getCloseUrl() {
        return closeUrl;
    }

    public void setCloseUrl(String closeUrl) {
        this.closeUrl = closeUrl;
    }

    public String getUnifiedOrderUrl() {
        return unifiedOrderUrl;
    }

    public void setUnifiedOrderUrl(String unifiedOrderUrl) {
        this.unifiedOrderUrl = unifiedOrderUrl;
    }
}
