/*
 * Implements FrameworkAuthService by forwarding each call to Sa-Token's StpUtil. token and loginId
 * run their StpUtil call through TirsciUtil.tryCatch, while tokenWithException and loginIdByToken
 * call StpUtil directly. Login IDs are turned into strings with PojoUtil.cast.
 */
package cn.galtanex.applet.common.service.impl;

import cn.dev33.satoken.stp.StpUtil;
import cn.galtanex.applet.common.sa.SaInterceptor;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.common.utils.TirsciUtil;

import org.springframework.stereotype.Service;
import org.springframework.web.servlet.HandlerInterceptor;

@Service
public class SaFrameworkAuthServiceImpl implements FrameworkAuthService {

    @Override
    public String token() {
        return TirsciUtil.tryCatch(StpUtil::getTokenValue);
    }

    @Override
    public String tokenWithException() {
        return StpUtil.getTokenValue();
    }

    @Override
    public String loginId() {
        return PojoUtil.cast(TirsciUtil.tryCatch(StpUtil::getLoginId));
    }

    @Override
    public String loginIdByToken(String token) {
        Object uid = StpUtil.getLoginIdByToken(token);
        return PojoUtil.cast(uid);
    }

    @Override
    public String tokenById(String id) {
        return StpUtil.getTokenValueByLoginId(id);
    }

    @Override
    public void login(String id) {
        StpUtil.login(id);
    }

    @Override
    public void logout(String tokenId) {
        StpUtil.logout(tokenId);
    }

    @Override
    public void kickOutByTokenValue(String tokenId) {
        StpUtil.kickoutByTokenValue(tokenId);
    }

    @Override
    public long tokenTimeOut() {
        return StpUtil.getTokenTimeout();
    }

    @Override
    public HandlerInterceptor authInterceptor() {
        // A fresh interceptor is built on every call; nothing is cached here.
        return new SaInterceptor();
    }
}
