package cn.galtanex.applet.biz.tenant;

import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.biz.tenant.scheduled.TenantCacheRefresh;
import cn.galtanex.applet.biz.tenant.vo.model.TenantInfoCache;
import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.utils.RedisUtil;

import jakarta.annotation.Resource;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 租户缓存每日刷新：开启多租户时读取租户表写入缓存，关闭时不读取
 */
@SpringBootTest(classes = TestApplication.class)
@AutoConfigureMockMvc
@ActiveProfiles("sa-test")
class TenantCacheRefreshTest {
    private static final String KEY = "jby:biz:tenant_info";

    @Resource
    private TenantCacheRefresh tenantCacheRefresh;
    @Resource
    private AppValue app;
    @Resource
    private JdbcTemplate jdbc;

    @Test
    void refreshOnlyWhenTenantEnabled() {
        String id = UUID.randomUUID().toString();
        jdbc.update("INSERT INTO sys_tenant (tenant_id, tenant_name, expire_time) VALUES (?, '租户甲', '2030-01-01 00:00:00')", id);
        try {
            RedisUtil.deleteObject(KEY);
            tenantCacheRefresh.execute();
            assertTrue(RedisUtil.<TenantInfoCache>getCacheMap(KEY).isEmpty());

            app.getTenant().setEnable(true);
            tenantCacheRefresh.execute();
            Map<String, TenantInfoCache> cache = RedisUtil.getCacheMap(KEY);
            assertEquals("租户甲", cache.get(id).getTenantName());
            assertEquals(2030, cache.get(id).getExpireTime().getYear());
        } finally {
            app.getTenant().setEnable(false);
            jdbc.update("DELETE FROM sys_tenant WHERE tenant_id = ?", id);
        }
    }
}
