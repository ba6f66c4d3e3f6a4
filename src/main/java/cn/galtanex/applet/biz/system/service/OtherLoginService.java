package cn.galtanex.applet.biz.system.service;

/**
 * Entry point for third-party login, taking the front-end parameters as sent.
 */
public interface OtherLoginService {

    /**
     * 对接第三方登陆
     *
     * @param params 前端传递的参数
     */
    void otherLogin(Object params);
}
