package cn.galtanex.applet.biz.system.service;

import cn.galtanex.applet.biz.system.vo.response.LoginAgentResponse;

/**
 * 登录日志service
 *
 */
public interface FrameworkLoginLogService {

    /**
     * 当前请求的客户端信息（IP、地理地址、浏览器、操作系统）
     *
     * @return 客户端信息
     */
    LoginAgentResponse browserInfo();

    /**
     * 记录登录日志
     *
     * @param agent     客户端信息
     * @param userId    用户ID
     * @param account   登录账号
     * @param loginType 类型;00登录 01登出
     * @param success   是否成功
     * @param msg       提示消息
     */
    void insertLoginInfo(LoginAgentResponse agent, String userId, String account, String loginType, boolean success, String msg);
}
