/*
 * Ends a session, either the caller's own or a target chosen by token or user id. It records the
 * logout in the login log, removes cached user info and then drops the token.
 */
package cn.galtanex.applet.biz.system.service.impl;

import cn.galtanex.applet.biz.system.service.FrameworkLoginLogService;
import cn.galtanex.applet.biz.system.service.UserLoginOutService;
import cn.galtanex.applet.biz.system.vo.response.LoginAgentResponse;
import cn.galtanex.applet.common.service.AuthStorageService;
import cn.galtanex.applet.common.service.FrameworkAuthService;

import jakarta.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class UserLoginOutServiceImpl implements UserLoginOutService {

    @Resource
    private FrameworkAuthService frameworkAuthService;
    @Resource
    private FrameworkLoginLogService frameworkLoginLogService;
    @Resource
    private AuthStorageService authStorageService;

    @Override
    public void logout(String tokenId, String userId) {
        boolean isKickOut = false;
        String logoutMsg;
        // Both arguments blank means a self logout using the current token. Any non-blank argument
        // means a kick-out.
        if (StringUtils.isAllBlank(tokenId, userId)) {
            // 本人登出，取当前token
            logoutMsg = "本人登出！";
            tokenId = frameworkAuthService.tokenWithException();
        } else {
            // 强制踢掉
            isKickOut = true;
            logoutMsg = "强制踢掉！";
        }
        // Fills in the missing half. A given token wins, and its user id replaces the argument.
        // Otherwise the token is looked up from the user id.
        if (StringUtils.isNotBlank(tokenId)) {
            userId = frameworkAuthService.loginIdByToken(tokenId);
        } else {
            tokenId = frameworkAuthService.tokenById(userId);
        }

        // If either value is still null or empty, nothing is logged or removed.
        if (StringUtils.isAnyEmpty(userId, tokenId)) {
            return;
        }
        // 记录用户退出日志
        LoginAgentResponse agent = frameworkLoginLogService.browserInfo();
        // Writes a log entry with status 01 and the self-logout or kick-out message.
        frameworkLoginLogService.insertLoginInfo(agent, userId, null, "01", true, logoutMsg);
        // 删除用户信息缓存
        authStorageService.deleteObject(String.format("jby:biz:user_info:%s:%s", tokenId, userId));
        // 删除 token 信息
        if (isKickOut) {
            // Kick-outs and self logouts go through different auth calls on the same resolved
            // token.
            frameworkAuthService.kickOutByTokenValue(tokenId);
        } else {
            frameworkAuthService.logout(tokenId);
        }
    }
}
