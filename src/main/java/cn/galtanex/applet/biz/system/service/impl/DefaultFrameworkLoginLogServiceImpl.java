/*
 * Default login-log service. browserInfo derives the client's IP, location, browser and OS from
 * the current HTTP request. insertLoginInfo turns that information plus the attempt outcome into a
 * LoginInfo row and saves it. Browser and OS come from substring matches on the User-Agent header
 * against ordered keyword tables, with the first hit winning.
 */
package cn.galtanex.applet.biz.system.service.impl;

import cn.galtanex.applet.biz.system.entity.LoginInfo;
import cn.galtanex.applet.biz.system.service.FrameworkLoginLogService;
import cn.galtanex.applet.biz.system.service.LoginInfoService;
import cn.galtanex.applet.biz.system.vo.response.LoginAgentResponse;
import cn.galtanex.applet.common.service.BizExtensionService;
import cn.galtanex.applet.common.utils.WebUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.time.LocalDateTime;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * 默认登录日志：客户端信息取自当前请求，日志写入 sys_login_info
 *
 */
@Service
@ConditionalOnSingleCandidate(FrameworkLoginLogService.class)
public class DefaultFrameworkLoginLogServiceImpl implements FrameworkLoginLogService {

    /**
     * User-Agent 关键字与浏览器（先匹配先用）
     */
    private static final String[][] BROWSERS = {{"MicroMessenger", "WeChat"}, {"Edg", "Edge"}, {"OPR", "Opera"},
            {"Chrome", "Chrome"}, {"Firefox", "Firefox"}, {"Safari", "Safari"}, {"Trident", "IE"}, {"MSIE", "IE"}};
    /**
     * User-Agent 关键字与操作系统（先匹配先用）
     */
    private static final String[][] SYSTEMS = {{"Windows", "Windows"}, {"Android", "Android"}, {"iPhone", "iOS"},
            {"iPad", "iOS"}, {"Mac OS X", "Mac OS"}, {"Linux", "Linux"}};

    @Resource
    private LoginInfoService loginInfoService;
    @Resource
    private BizExtensionService bizExtensionService;

    /**
     * Outside an HTTP request thread, WebUtil.request returns null and the agent is returned with
     * all fields null.
     */
    @Override
    public LoginAgentResponse browserInfo() {
        LoginAgentResponse agent = new LoginAgentResponse();
        HttpServletRequest request = WebUtil.request();
        if (request == null) {
            return agent;
        }
        // A missing User-Agent header gives null, which match treats as no keyword found, so
        // browser and OS become "Unknown".
        String userAgent = request.getHeader("User-Agent");
        agent.setIpaddr(WebUtil.ip(request));
        // Location depends on the IP just stored, so the IP must be set first.
        agent.setLoginLocation(bizExtensionService.geographicAddressByIp(agent.getIpaddr()));
        agent.setBrowser(match(userAgent, BROWSERS));
        agent.setOs(match(userAgent, SYSTEMS));
        return agent;
    }

    @Override
    public void insertLoginInfo(LoginAgentResponse agent, String userId, String account, String loginType, boolean success, String msg) {
        LoginInfo info = new LoginInfo();
        // A null agent is allowed; the client columns are then saved as null.
        if (agent != null) {
            info.setIpaddr(agent.getIpaddr());
            info.setLoginLocation(agent.getLoginLocation());
            info.setBrowser(agent.getBrowser());
            info.setOs(agent.getOs());
        }
        info.setUserId(userId);
        info.setAccount(account);
        info.setLoginType(loginType);
        info.setLoginStatus(success ? "00" : "01");
        // abbreviate keeps the column within 255 characters. For example, a 300-character message
        // becomes 252 characters plus "...", and a null message stays null.
        info.setMsg(StringUtils.abbreviate(msg, 255));
        info.setLoginTime(LocalDateTime.now());
        loginInfoService.save(info);
    }


    /**
     * Scans the table in order and returns the label of the first keyword found case-sensitively
     * in the User-Agent. Order matters because tokens overlap. An Edge string also contains
     * "Chrome" and "Safari", so "Edg" is listed first. An Android string contains "Linux", and an
     * iPhone string contains "Mac OS X". A null or unmatched agent yields "Unknown".
     */
    private static String match(String userAgent, String[][] names) {
        for (String[] name : names) {
            if (Strings.CS.contains(userAgent, name[0])) {
                return name[1];
            }
        }
        return "Unknown";
    }
}
