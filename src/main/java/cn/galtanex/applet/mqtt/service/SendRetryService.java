package cn.galtanex.applet.mqtt.service;

/**
 * fail decides whether a failed send is retried; recover is called on success. The default impl
 * always gives up.
 */
public interface SendRetryService {

    /**
     * mqtt 发送失败重试
     * @param optId optId
     * @return true:重试成功，false:重试失败即放弃
     */
    boolean fail(String optId);

    /**
     * mqtt 发送成功回调
     * @param optId optId
     */
    void recover(String optId);
}
