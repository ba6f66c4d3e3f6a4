package cn.galtanex.applet.biz.system.service;

/**
 * Hook run before a third-party login, given the parameters the login delegate passes on.
 */
public interface FrameworkOtherLoginService {

    /**
     * 对接第三方登陆之前的操作
     *
     * @param params 登陆代理者传递的前端参数
     */
    Object beforeOtherLogin(Object params);
}
