package cn.galtanex.applet.common.service;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 权限校验接口
 *
 */
public interface FrameworkAuthService {

    /**
     * 获取设置TokenName
     *
     * @return 结果
     */
    String token();

    /**
     * token 验证
     *
     * @return 结果
     */
    String tokenWithException();

    /**
     * 获取token对应用户ID
     *
     * @return 结果
     */
    String loginId();

    /**
     * 根据token查询用户ID
     *
     * @return 结果
     */
    String loginIdByToken(String tokenValue);

    /**
     * 根据用户ID查询token
     *
     * @return 结果
     */
    String tokenById(String loginId);

    /**
     * 当前会话注销登陆
     */
    void logout(String loginId);

    /**
     * 登录
     *
     * @param loginId 账号id
     */
    void login(String loginId);

    /**
     * 根据token踢人下线
     *
     * @param tokenValue token值
     */
    void kickOutByTokenValue(String tokenValue);

    /**
     * token超时时间
     */
    long tokenTimeOut();

    /**
     * 登陆拦截器
     *
     * @return 拦截器
     */

    HandlerInterceptor authInterceptor();
}
