/*
 * Caches the logged-in user's profile under a key built from the token and the login ID. userInfo
 * gets the current token and its login ID from FrameworkAuthService, then reads the cached
 * LoginUserVo from AuthStorageService. setUserInfo writes the profile with
 * frameworkAuthService.tokenTimeOut() as its timeout. refreshUserInfo reads the profile and writes
 * the same object back to renew its lifetime.
 */
package cn.galtanex.applet.common.service.impl;

import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.service.AuthStorageService;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.service.FrameworkUserService;

import jakarta.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * 默认用户信息服务：用户信息按 token 缓存在 redis，随 token 过期
 *
 */
@Service
@ConditionalOnSingleCandidate(FrameworkUserService.class)
public class DefaultFrameworkUserServiceImpl implements FrameworkUserService {

    /**
     * 用户信息缓存 key：token、用户ID
     */
    private static final String USER_INFO_KEY = "jby:biz:user_info:%s:%s";

    @Resource
    private FrameworkAuthService frameworkAuthService;
    @Resource
    private AuthStorageService authStorageService;

    /**
     * 重新写入当前 token 的用户信息，有效期与 token 剩余时间一致
     */
    @Override
    public LoginUserVo refreshUserInfo() {
        LoginUserVo user = this.userInfo();
        if (user != null) {
            // Writes the same object back under the same key to reset its expiry; token() is
            // called twice and has to return the same value both times.
            this.setUserInfo(frameworkAuthService.loginIdByToken(frameworkAuthService.token()), frameworkAuthService.token(), user);
        }
        return user;
    }

    @Override
    public LoginUserVo userInfo() {
        String token = frameworkAuthService.token();
        // Without a token or a login ID there is no key to build, so null is returned and storage
        // is not touched.
        if (StringUtils.isBlank(token)) {
            return null;
        }
        String loginId = frameworkAuthService.loginIdByToken(token);
        if (StringUtils.isBlank(loginId)) {
            return null;
        }
        return this.getUserInfo(loginId, token);
    }

    @Override
    public LoginUserVo setUserInfo(String loginId, String tokenValue, LoginUserVo loginUserVo) {
        // The key puts the token before the login ID even though loginId is the first parameter.
        // For example, token abc and login ID 42 give jby:biz:user_info:abc:42.
        authStorageService.setCacheObject(String.format(USER_INFO_KEY, tokenValue, loginId), loginUserVo, frameworkAuthService.tokenTimeOut());
        return loginUserVo;
    }

    @Override
    public LoginUserVo getUserInfo(String loginId, String tokenValue) {
        // Builds the key in the same order as setUserInfo, so entries written there are found
        // here.
        return authStorageService.getCacheObject(String.format(USER_INFO_KEY, tokenValue, loginId));
    }
}
