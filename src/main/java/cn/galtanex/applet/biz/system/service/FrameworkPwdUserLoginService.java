package cn.galtanex.applet.biz.system.service;

/**
 * 账号密码登录service
 *
 */
public interface FrameworkPwdUserLoginService {
}
