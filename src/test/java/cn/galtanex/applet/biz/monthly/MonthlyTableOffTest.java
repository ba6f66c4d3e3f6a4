package cn.galtanex.applet.biz.monthly;

import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.biz.monthly.config.MonthlyTableConfiguration;
import cn.galtanex.applet.biz.monthly.service.MonthlyTableService;
import cn.galtanex.applet.biz.monthly.util.MonthlyTableUtil;

import jakarta.annotation.Resource;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * app.mt.enabled=false：不建表，不改写表名
 */
@SpringBootTest(classes = TestApplication.class, properties = "app.mt.enabled=false")
class MonthlyTableOffTest {

    private static final String NEXT = MonthlyTableUtil.tableName(1, "sys_mt_example");

    @Resource
    private MonthlyTableService monthlyTableService;
    @Resource
    private SqlSessionTemplate sqlSessionTemplate;
    @Resource
    private JdbcTemplate jdbc;
    @Resource
    private ApplicationContext context;

    @BeforeAll
    static void dropNextMonth() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "")) {
            c.createStatement().execute("DROP TABLE IF EXISTS " + NEXT);
        }
    }

    @Test
    void disabledCreatesAndRoutesNothing() {
        assertThat(context.getBeanNamesForType(MonthlyTableConfiguration.class)).isEmpty();
        assertThat(monthlyTableService.existsTable("sys_mt_example", 1)).isFalse();

        int base = jdbc.queryForObject("SELECT COUNT(*) FROM sys_mt_example", Integer.class);
        MonthlyTableJobsTest.mapper(sqlSessionTemplate).add("not routed");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM sys_mt_example", Integer.class)).isEqualTo(base + 1);
        jdbc.update("DELETE FROM sys_mt_example");
    }
}
