/*
 * Spring Boot test of monthly tables. It loads an extra schema and configures two tables, with
 * drop-time -2 and 0. It checks that startup creates current-month tables and that MyBatis routes
 * the base table, including the pagination count, to the current month. It also checks that the
 * create task builds next-month tables and is scheduled by cron, that the drop task removes only
 * the configured month, and that @MonthlyTable(offset=-1) reads last month. All tests share one
 * context and database, so each asserts on deltas or clears rows first.
 */
package cn.galtanex.applet.biz.monthly;

import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.biz.monthly.scheduled.MonthlyTableCreate;
import cn.galtanex.applet.biz.monthly.scheduled.MonthlyTableDrop;
import cn.galtanex.applet.biz.monthly.service.MonthlyTableService;
import cn.galtanex.applet.biz.monthly.util.MonthlyTableUtil;
import cn.galtanex.applet.common.annotation.MonthlyTable;

import jakarta.annotation.Resource;

import java.util.List;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * 按月动态表：启动建表与表名路由、建表任务、删表任务、@MonthlyTable 切面
 */
@SpringBootTest(classes = TestApplication.class, properties = {
        "spring.sql.init.schema-locations=classpath:schema.sql,classpath:monthly/mt-test-schema.sql",
        "app.mt.enabled=true",
        "app.mt.tables[0].tm=sys_mt_example", "app.mt.tables[0].drop-time=-2",
        "app.mt.tables[1].tm=sys_mt_example_b", "app.mt.tables[1].drop-time=0"})
@Import(MonthlyTableJobsTest.LastMonthReader.class)
class MonthlyTableJobsTest {

    /**
     * 走 MyBatis（及其拦截器）访问原表 sys_mt_example
     */
    public interface ExampleMapper {
        /**
         * The SQL names only the base table; the tests expect interception to redirect it to a
         * month table.
         */
        @Insert("INSERT INTO sys_mt_example(content) VALUES (#{content})")
        int add(String content);

        @Select("SELECT content FROM sys_mt_example")
        List<String> contents();

        /**
         * MyBatis-Plus pagination issues its own COUNT query, which the routing test checks is
         * redirected as well.
         */
        @Select("SELECT content FROM sys_mt_example")
        IPage<String> page(Page<String> page);
    }

    /**
     * 应用中标注 @MonthlyTable 的查询
     */
    public static class LastMonthReader {
        @Resource
        private SqlSessionTemplate sqlSessionTemplate;

        @MonthlyTable(offset = -1)
        public List<String> lastMonth() {
            return mapper(sqlSessionTemplate).contents();
        }
    }

    @Resource
    private MonthlyTableService monthlyTableService;
    @Resource
    private MonthlyTableCreate monthlyTableCreate;
    @Resource
    private MonthlyTableDrop monthlyTableDrop;
    @Resource
    private LastMonthReader lastMonthReader;
    @Resource
    private SqlSessionTemplate sqlSessionTemplate;
    @Resource
    private JdbcTemplate jdbc;
    @Resource
    private ApplicationContext context;

    // Registers the mapper on the shared Configuration on first use; the hasMapper check avoids
    // the exception addMapper throws when the type is already known.
    static ExampleMapper mapper(SqlSessionTemplate t) {
        if (!t.getConfiguration().hasMapper(ExampleMapper.class)) {
            t.getConfiguration().addMapper(ExampleMapper.class);
        }
        return t.getMapper(ExampleMapper.class);
    }

    private int count(String table) {
        // Uses JdbcTemplate, which bypasses MyBatis, so no table routing applies and the named
        // table is counted as is.
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class);
    }

    @Test
    void startCreatesMonthTablesAndRoutesBaseTable() {
        // An offset of 0 means the current month's table, which startup creates because
        // app.mt.enabled is true.
        assertThat(monthlyTableService.existsTable("sys_mt_example", 0)).isTrue();
        assertThat(monthlyTableService.existsTable("sys_mt_example_b", 0)).isTrue();

        String current = MonthlyTableUtil.tableName(0, "sys_mt_example");
        // Counts are taken before the insert because other tests may already have added rows.
        int before = count(current);
        int baseBefore = count("sys_mt_example");
        mapper(sqlSessionTemplate).add("routed");
        assertThat(count(current)).isEqualTo(before + 1);
        // An unchanged base-table count shows the insert was redirected and did not land in the
        // base table.
        assertThat(count("sys_mt_example")).isEqualTo(baseBefore);
        // 分页的 count 也走当月表
        assertThat(mapper(sqlSessionTemplate).page(new Page<>(1, 10)).getTotal()).isEqualTo(before + 1);
    }

    @Test
    void createTaskMakesNextMonthTables() {
        // The next-month tables may already exist from startup or an earlier run, so dropping them
        // first makes the existence check meaningful.
        jdbc.execute("DROP TABLE IF EXISTS " + MonthlyTableUtil.tableName(1, "sys_mt_example"));
        jdbc.execute("DROP TABLE IF EXISTS " + MonthlyTableUtil.tableName(1, "sys_mt_example_b"));

        monthlyTableCreate.execute();

        assertThat(monthlyTableService.existsTable("sys_mt_example_b", 1)).isTrue();
        // 两个任务都已按 cron 交给调度器
        List<String> crons = context.getBeansOfType(ScheduledTaskHolder.class).values().stream()
                .flatMap(h -> h.getScheduledTasks().stream()).map(t -> t.getTask())
                .filter(CronTask.class::isInstance).map(t -> ((CronTask) t).getExpression()).toList();
        // contains passes as long as both expressions are present, even if other cron tasks are
        // registered in the context.
        assertThat(crons).contains("0 0 1 27-30 * ?", "0 0 1 2-5 * ?");
    }

    @Test
    void dropTaskRemovesOnlyTheConfiguredMonth() {
        // Creates tables six, two and one month back, so the drop task has a target in each table
        // and also tables that must survive.
        for (int add : new int[]{-6, -2, -1}) {
            monthlyTableService.createMonthlyTable(add);
        }

        monthlyTableDrop.execute();

        // drop-time -2：删除两个月前的表，其余保留
        assertThat(monthlyTableService.existsTable("sys_mt_example", -2)).isFalse();
        assertThat(monthlyTableService.existsTable("sys_mt_example", -1)).isTrue();
        assertThat(monthlyTableService.existsTable("sys_mt_example", 0)).isTrue();
        // drop-time 0（同未配置）：按 -6 处理，当月表保留
        assertThat(monthlyTableService.existsTable("sys_mt_example_b", -6)).isFalse();
        assertThat(monthlyTableService.existsTable("sys_mt_example_b", 0)).isTrue();
    }

    @Test
    void monthlyTableAnnotationReadsLastMonth() {
        // The DELETE clears rows left by other tests or runs, so containsExactly sees only the
        // single inserted row.
        monthlyTableService.createMonthlyTable(-1);
        String last = MonthlyTableUtil.tableName(-1, "sys_mt_example");
        jdbc.update("DELETE FROM " + last);
        jdbc.update("INSERT INTO " + last + "(content) VALUES ('last month')");

        assertThat(lastMonthReader.lastMonth()).containsExactly("last month");
        // Without the annotation the same mapper reads the current month's table, which must not
        // contain last month's row.
        assertThat(mapper(sqlSessionTemplate).contents()).doesNotContain("last month");
    }
}
