package cn.galtanex.applet.common.service;

import cn.galtanex.applet.common.core.model.LoginUserVo;

/**
 * 用户信息服务接口
 *
 */
public interface FrameworkUserService {

    /**
     * 根据token刷新用户信息
     *
     * @return loginUserVo
     */
    LoginUserVo refreshUserInfo();

    /**
     * 根据token获取用户信息
     *
     * @return loginUserVo
     */
    LoginUserVo userInfo();

    /**
     * 保存用户信息
     *
     * @param loginId       登录ID
     * @param tokenValue    token
     * @param loginUserVo   用户信息
     * @return              loginUserVo
     */
    LoginUserVo setUserInfo(String loginId, String tokenValue, LoginUserVo loginUserVo);

    /**
     * 获取用户信息
     *
     * @param loginId       登录ID
     * @param tokenValue    token
     * @return              loginUserVo
     */
    LoginUserVo getUserInfo(String loginId, String tokenValue);

}
