package cn.galtanex.applet.sa;

import cn.dev33.satoken.annotation.SaCheckPermission;
import cn.galtanex.applet.biz.system.service.UserLoginOutService;
import cn.galtanex.applet.common.utils.UserUtil;

import jakarta.annotation.Resource;

import org.springframework.context.annotation.Profile;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试中应用自己的接口（只在 sa-test 环境）：/api/** 需登录，/api/anon/** 不需登录
 */
@Profile("sa-test")
@RestController
public class SaTestController {
    @Resource
    private UserLoginOutService userLoginOutService;

    @GetMapping("/api/sa-test/user")
    public String user() {
        return UserUtil.uid();
    }

    @SaCheckPermission("sa:test:perm")
    @GetMapping("/api/sa-test/perm")
    public String perm() {
        return "ok";
    }

    @GetMapping("/api/anon/sa-test/ping")
    public String ping() {
        return "pong";
    }

    @PostMapping("/api/anon/sa-test/logout")
    public String logout(@RequestParam(required = false) String token, @RequestParam(required = false) String userId) {
        userLoginOutService.logout(token, userId);
        return "ok";
    }
}
