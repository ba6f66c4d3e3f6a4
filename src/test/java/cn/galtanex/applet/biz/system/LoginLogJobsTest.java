package cn.galtanex.applet.biz.system;

import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.biz.system.service.FrameworkLoginLogService;
import cn.galtanex.applet.biz.system.service.FrameworkOtherLoginService;
import cn.galtanex.applet.biz.system.service.LoginInfoService;
import cn.galtanex.applet.biz.system.service.OtherLoginService;
import cn.galtanex.applet.biz.system.vo.request.LoginInfoPageListRequest;
import cn.galtanex.applet.biz.system.vo.response.LoginInfoPageListResponse;
import cn.galtanex.applet.common.core.base.BasePageResponse;
import cn.galtanex.applet.common.core.base.PagingRequest;
import cn.galtanex.applet.common.utils.JsonUtil;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 登录日志：记录、分页、列表、按ID删除、分批清理；第三方登录失败的日志
 */
@SpringBootTest(classes = TestApplication.class)
@AutoConfigureMockMvc
@ActiveProfiles("sa-test")
class LoginLogJobsTest {
    @Resource
    private FrameworkLoginLogService loginLogService;
    @Resource
    private LoginInfoService loginInfoService;
    @Resource
    private OtherLoginService otherLoginService;
    @Resource
    private JdbcTemplate jdbc;

    @Test
    void loginLogQueryDeleteAndClean() throws Exception {
        String uid = UUID.randomUUID().toString();
        loginLogService.insertLoginInfo(null, uid, "acc-" + uid, "00", true, "登录成功");
        loginLogService.insertLoginInfo(null, uid, "acc-" + uid, "00", false, "密码错误");
        loginLogService.insertLoginInfo(null, uid, null, "01", true, "本人登出！");

        LoginInfoPageListRequest q = new LoginInfoPageListRequest();
        q.setUserId(uid);
        PagingRequest paging = new PagingRequest();
        paging.setPageNum(1L);
        paging.setPageSize(2);
        BasePageResponse<List<LoginInfoPageListResponse>> page = loginInfoService.selectLoginInfoPage(paging, q);
        assertEquals(3, page.getPage().getTotalNum());
        assertEquals(2, page.getData().size());
        q.setLoginType("00");
        q.setLoginStatus("01");
        List<LoginInfoPageListResponse> failed = loginInfoService.list(q);
        assertEquals(List.of("密码错误"), failed.stream().map(LoginInfoPageListResponse::getMsg).toList());

        assertEquals(1, loginInfoService.deleteLoginInfoByIds(List.of(failed.get(0).getInfoId())));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM sys_login_info WHERE user_id = ?", Integer.class, uid));

        // 超过一批（1000 条）的日志全部清理
        jdbc.update("INSERT INTO sys_login_info (info_id, login_time) SELECT CONCAT(?, seq), NOW() FROM seq_1_to_2500", uid.substring(0, 8));
        loginInfoService.cleanLoginInfo();
        long end = System.currentTimeMillis() + 60_000;
        while (jdbc.queryForObject("SELECT COUNT(*) FROM sys_login_info", Integer.class) > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM sys_login_info", Integer.class));
    }

    /** 第三方登录：执行应用的 beforeOtherLogin，失败时按参数记一条登录失败日志并抛出 */
    @Test
    void otherLoginFailureIsLogged() {
        Object impl = AopProxyUtils.getSingletonTarget(otherLoginService);
        Object target = impl == null ? otherLoginService : impl;
        Object program = ReflectionTestUtils.getField(target, "frameworkOtherLoginService");
        FrameworkOtherLoginService application = params -> {
            throw new IllegalStateException("第三方授权失败");
        };
        Map<String, String> params = Map.of("code", UUID.randomUUID().toString());
        ReflectionTestUtils.setField(target, "frameworkOtherLoginService", application);
        try {
            assertThrows(IllegalStateException.class, () -> otherLoginService.otherLogin(params));
        } finally {
            ReflectionTestUtils.setField(target, "frameworkOtherLoginService", program);
        }
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM sys_login_info WHERE account = ?", JsonUtil.toJson(params));
        assertEquals("01", row.get("login_status"));
        assertTrue(String.valueOf(row.get("msg")).contains("第三方授权失败"));
    }
}
