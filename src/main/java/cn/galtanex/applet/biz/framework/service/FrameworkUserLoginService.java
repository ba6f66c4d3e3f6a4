package cn.galtanex.applet.biz.framework.service;

import cn.galtanex.applet.biz.system.service.FrameworkPwdUserLoginService;
import cn.galtanex.applet.common.core.model.LoginUserVo;

/**
 * 用户登录入口service
 *
 */
public interface FrameworkUserLoginService extends FrameworkPwdUserLoginService {
    /**
     * 根据 tokenValue 获取用户信息
     * @param tokenValue token
     * @return 用户信息
     */
    LoginUserVo userInfo(String tokenValue);
}
