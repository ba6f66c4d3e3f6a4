package cn.galtanex.applet.sa;

import cn.dev33.satoken.context.mock.SaTokenContextMockUtil;
import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.service.FrameworkUserService;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * 登录（sa-token）：登录、接口鉴权、当前用户、登出与踢人
 */
@SpringBootTest(classes = TestApplication.class)
@AutoConfigureMockMvc
@ActiveProfiles("sa-test")
class SaAuthJobsTest {
    private static final String UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0 Safari/537.36";

    @Resource
    private MockMvc mvc;
    @Resource
    private FrameworkAuthService authService;
    @Resource
    private FrameworkUserService userService;
    @Resource
    private StringRedisTemplate redis;
    @Resource
    private JdbcTemplate jdbc;

    /** 应用的登录：登录后缓存用户信息，返回 token */
    private String login(String uid, String... permissions) {
        return SaTokenContextMockUtil.setMockContext(() -> {
            authService.login(uid);
            String token = authService.token();
            LoginUserVo user = new LoginUserVo();
            user.setId(uid);
            user.setPermissions(List.of(permissions));
            userService.setUserInfo(uid, token, user);
            return token;
        });
    }

    @Test
    void loginStoresSessionInRedis() {
        String uid = UUID.randomUUID().toString();
        String token = login(uid);
        assertTrue(token.matches("[0-9a-f]{64}"), token);
        assertEquals(Boolean.TRUE, redis.hasKey("satoken:login:session:" + uid));
        assertEquals(Boolean.TRUE, redis.hasKey("satoken:login:token:" + token));
        assertEquals(uid, authService.loginIdByToken(token));
        assertEquals(token, authService.tokenById(uid));
    }

    /** 未登录 401，登录后通过并读到缓存的当前用户，排除路径不需登录，缺少权限 403 */
    @Test
    void authPatternsNeedToken() throws Exception {
        mvc.perform(get("/api/sa-test/user")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.errorInfo.code").value("BIZ000100017"));
        mvc.perform(get("/api/anon/sa-test/ping")).andExpect(content().string("pong"));
        String uid = UUID.randomUUID().toString();
        String token = login(uid, "other:perm");
        mvc.perform(get("/api/sa-test/user").header("satoken", token)).andExpect(content().string(uid));
        mvc.perform(get("/api/sa-test/perm").header("satoken", token)).andExpect(status().isForbidden())
                .andExpect(jsonPath("$.errorInfo.code").value("BIZ000100034"));
    }

    /** 错误信息取自 messages.properties，不是错误码本身 */
    @Test
    void errorMessageComesFromBundle() throws Exception {
        mvc.perform(get("/api/sa-test/user")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.errorInfo.message").value("无法访问：未能读取到有效 token"));
    }

    /** 本人登出与按用户ID踢人：token 失效、用户信息缓存删除、记一条登出日志 */
    @Test
    void logoutAndKickOutEndToken() throws Exception {
        String self = UUID.randomUUID().toString();
        String selfToken = login(self);
        mvc.perform(post("/api/anon/sa-test/logout").header("satoken", selfToken).header("User-Agent", UA))
                .andExpect(status().isOk());
        String kicked = UUID.randomUUID().toString();
        String kickedToken = login(kicked);
        mvc.perform(post("/api/anon/sa-test/logout").param("userId", kicked)).andExpect(status().isOk());

        for (String[] c : new String[][]{{self, selfToken, "本人登出！"}, {kicked, kickedToken, "强制踢掉！"}}) {
            mvc.perform(get("/api/sa-test/user").header("satoken", c[1])).andExpect(status().isUnauthorized());
            assertNull(authService.loginIdByToken(c[1]));
            assertFalse(Boolean.TRUE.equals(redis.hasKey("jby:biz:user_info:" + c[1] + ":" + c[0])));
            Map<String, Object> row = jdbc.queryForMap("SELECT * FROM sys_login_info WHERE user_id = ?", c[0]);
            assertEquals("01", row.get("login_type"));
            assertEquals("00", row.get("login_status"));
            assertEquals(c[2], row.get("msg"));
        }
        assertEquals("Chrome", jdbc.queryForObject("SELECT browser FROM sys_login_info WHERE user_id = ?", String.class, self));
    }

    /** 既无 token 也无用户ID，且当前请求未登录：拒绝（未登录） */
    @Test
    void logoutWithoutAnyTokenIsRefused() throws Exception {
        mvc.perform(post("/api/anon/sa-test/logout")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.errorInfo.code").value("BIZ000100017"));
    }
}
