/*
 * Drives the @OptLog endpoints of OptTestController through MockMvc and reads the resulting rows
 * from the log tables with JdbcTemplate. sys_opt_log_data holds one row per call,
 * sys_opt_log_table one diff row per changed record, and sys_opt_log_text the parameters, result
 * and error. The log row may appear after the request returns, so each test counts rows before a
 * call and polls with waitLog. Helpers insert dictionary and item rows with random ids so runs do
 * not collide.
 */
package cn.galtanex.applet.opt;

import cn.dev33.satoken.context.mock.SaTokenContextMockUtil;
import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.biz.opt.service.OptLogDataService;
import cn.galtanex.applet.biz.opt.vo.request.OptLogClearRequest;
import cn.galtanex.applet.biz.opt.vo.request.OptLogDataByBizIdPageRequest;
import cn.galtanex.applet.biz.opt.vo.request.OptLogDataPageRequest;
import cn.galtanex.applet.biz.opt.vo.response.OptLogDataByBizIdPageResponse;
import cn.galtanex.applet.biz.opt.vo.response.OptLogDataPageResponse;
import cn.galtanex.applet.common.core.base.PagingRequest;
import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.holder.UserContextHolder;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.service.FrameworkUserService;
import cn.galtanex.applet.opt.module.OptLogCycleInfo;
import cn.galtanex.applet.opt.module.OptLogDiffTable;
import cn.galtanex.applet.opt.module.OptLogMain;
import cn.galtanex.applet.opt.service.OptLogService;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 操作日志：@OptLog 接口修改数据后的日志记录，及日志的查询、清理
 */
@SpringBootTest(classes = TestApplication.class)
@AutoConfigureMockMvc
@ActiveProfiles("opt-test")
class OptLogJobTest {
    @Resource
    private MockMvc mvc;
    @Resource
    private JdbcTemplate jdbc;
    @Resource
    private OptLogDataService dataService;
    @Resource
    private FrameworkAuthService authService;
    @Resource
    private FrameworkUserService userService;
    @Resource
    private OptLogService optLogService;
    /**
     * Token of the opt-user session created in setUp. callDict sends it as the satoken header, and
     * it is passed to saveLog directly.
     */
    private String token;

    @BeforeEach
    void setUp() {
        // Runs before every test: logs opt-user in inside a mock context and stores a nick name
        // and department, which the log row copies into opt_name and dept_name.
        token = SaTokenContextMockUtil.setMockContext(() -> {
            authService.login("opt-user");
            LoginUserVo user = new LoginUserVo();
            user.setId("opt-user");
            user.setNickName("操作员");
            user.setDeptName("研发部");
            userService.setUserInfo("opt-user", authService.token(), user);
            return authService.token();
        });
        // IF NOT EXISTS lets this run before every test without failing once the tables exist; the
        // tables back the test's own entities.
        jdbc.execute("CREATE TABLE IF NOT EXISTS opt_test_item (id VARCHAR(32) PRIMARY KEY, name VARCHAR(64), dict_id VARCHAR(32), secret VARCHAR(64),"
                + " created_time DATETIME, created_by VARCHAR(64), updated_time DATETIME, updated_by VARCHAR(64))");
        jdbc.execute("CREATE TABLE IF NOT EXISTS opt_test_part (id VARCHAR(32) PRIMARY KEY, name VARCHAR(64),"
                + " created_time DATETIME, created_by VARCHAR(64), updated_time DATETIME, updated_by VARCHAR(64))");
    }

    /** 一次调用新增、修改、删除各一条：一条日志、每条记录一条对比、参数与返回值；第二次调用记下自己的 URL */
    @Test
    void dataChangesOfOneCallAreLogged() throws Exception {
        // Two runs with different labels, and so different URLs, check that the second call's log
        // is recorded under its own URL.
        for (String label : List.of(uid(), uid())) {
            String upd = dict("旧标签");
            String del = dict("待删");
            String item = item();
            String url = "/opt-test/dict/" + label;
            Map<String, Object> log = callDict(url, upd, del, item);
            assertEquals("维护字典", log.get("title"));
            assertEquals("字典维护", log.get("module_name"));
            assertEquals("02", log.get("business_type"));
            // Expected IP is the first address of the X-Forwarded-For header that callDict sends,
            // not the second one.
            assertEquals("10.1.2.3", log.get("opt_ip"));
            assertEquals("操作员", log.get("opt_name"));
            assertEquals("研发部", log.get("dept_name"));
            assertEquals("00", log.get("data_status"));
            // Ordering by diff_mode puts the update second and the delete third, as the id_value
            // checks below expect. All three rows being sys_dict_data shows the item rename adds
            // no row.
            List<Map<String, Object>> rows = jdbc.queryForList(
                    "select * from sys_opt_log_table where log_id = ? order by diff_mode", log.get("id"));
            assertEquals(List.of("01", "02", "03"), rows.stream().map(r -> r.get("diff_mode")).toList());
            assertTrue(rows.stream().allMatch(r -> "sys_dict_data".equals(r.get("tab_name"))), "@OptIgnore 方法不记录");
            Map<String, Object> update = rows.get(1);
            assertEquals(upd, update.get("id_value"));
            String diff = (String) update.get("json_diff");
            // Diff entries keep old and new values under ov and nv; here the old label must change
            // to the label from the path.
            assertTrue(diff.contains("\"ov\":\"旧标签\"") && diff.contains("\"nv\":\"" + label + "\""), diff);
            // The audit field updatedTime must not appear as a changed field.
            assertFalse(diff.contains("updatedTime"), diff);
            assertEquals(del, rows.get(2).get("id_value"));
            Map<String, Object> text = jdbc.queryForMap("select * from sys_opt_log_text where log_id = ?", log.get("id"));
            assertTrue(((String) text.get("json_param")).contains(upd));
            // json_result holds the controller's return string unchanged.
            assertEquals("ok:" + label, text.get("json_result"));
        }
    }

    /** 方法抛出异常：日志状态为异常并记下错误信息 */
    @Test
    void exceptionIsLogged() throws Exception {
        // Counting first lets waitLog wait for a row newer than this point, ignoring logs left on
        // this URL by earlier runs.
        long before = count();
        try {
            mvc.perform(post("/opt-test/fail").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + uid() + "\"}"));
        } catch (Exception ignored) {
            // 异常由全局处理或抛给调用方
        }
        Map<String, Object> log = waitLog("/opt-test/fail", before);
        assertEquals("01", log.get("data_status"));
        assertEquals("保存失败", jdbc.queryForObject("select error_msg from sys_opt_log_text where log_id = ?", String.class, log.get("id")));
    }

    /** 一次修改两个实体：没有关联关系时日志照常保存（不记录的字段不出现）；参数带 @OptTie 时对比按父子表组织 */
    @Test
    void twoEntitiesAreLogged() throws Exception {
        String dict = dict("旧");
        String item = item();
        long before = count();
        // Without @OptTie both tables get their own diff rows; ordering by tab_name puts
        // opt_test_item first.
        mvc.perform(get("/opt-test/both").param("dictId", dict).param("itemId", item));
        Map<String, Object> log = waitLog("/opt-test/both", before);
        List<Map<String, Object>> rows = jdbc.queryForList("select * from sys_opt_log_table where log_id = ? order by tab_name", log.get("id"));
        assertEquals(List.of("opt_test_item", "sys_dict_data"), rows.stream().map(r -> r.get("tab_name")).toList());
        String diff = (String) rows.get(0).get("json_diff");
        // The update sets secret to a new value, but its @OptLogField ignore flag must keep it out
        // of the diff.
        assertTrue(diff.contains("\"nv\":\"both\"") && !diff.contains("secret"), diff);

        String child = uid();
        before = count();
        // items carries @OptTie with foreignName dictId, so the child row's foreign_key must hold
        // the dictionary id.
        mvc.perform(post("/opt-test/form").contentType(MediaType.APPLICATION_JSON)
                .content("{\"dictId\":\"" + dict + "\",\"label\":\"新\",\"items\":[{\"id\":\"" + child + "\",\"name\":\"子\"}]}"));
        log = waitLog("/opt-test/form", before);
        assertEquals(dict, jdbc.queryForObject("select foreign_key from sys_opt_log_table where log_id = ? and id_value = ?",
                String.class, log.get("id"), child));
        // The detail tree nests the child table under the dictionary table; the child's desc comes
        // from OptTestItem's @Schema description.
        OptLogDiffTable tree = dataService.logDataDetailById((String) log.get("id")).getDiff();
        assertEquals("字典数据表", tree.getDesc());
        assertEquals("测试项", tree.getTs().get(0).getDesc());
    }

    /** 没有参数的 POST 接口：按条件修改的新值取自实体；没有 @TableName 的实体按其表名记录 */
    @Test
    void postWithoutParamsIsLogged() throws Exception {
        // Removes rows of this dict_type left by earlier runs so the conditional update matches
        // only the row inserted next.
        jdbc.update("delete from sys_dict_data where dict_type = 'opt_wrap'");
        String id = uid();
        jdbc.update("insert into sys_dict_data (id, dict_type, dict_label, dict_value) values (?, 'opt_wrap', '旧', '1')", id);
        long before = count();
        // No body and no parameters, so the new value in the diff can only come from the entity
        // given to the update.
        mvc.perform(post("/opt-test/wrapper"));
        Map<String, Object> log = waitLog("/opt-test/wrapper", before);
        List<String> diff = jdbc.queryForList("select json_diff from sys_opt_log_table where log_id = ? and id_value = ?", String.class, log.get("id"), id);
        // Exactly one opt_test_part row is expected, from the single insert in the wrapper
        // endpoint.
        assertAll(() -> assertTrue(diff.toString().contains("\"nv\":\"按条件\""), diff.toString()),
                () -> assertEquals(1, jdbc.queryForObject("select count(*) from sys_opt_log_table where log_id = ? and tab_name = 'opt_test_part'",
                        Integer.class, log.get("id"))));
    }

    /** 保存日志失败时也清除线程上的用户 */
    @Test
    void failedSaveClearsUserContext() {
        // A URL of 2001 characters ('/' plus 2000) is what makes saveLog throw here.
        OptLogMain main = new OptLogMain();
        main.setOptUrl("/" + "u".repeat(2000));
        OptLogCycleInfo info = new OptLogCycleInfo();
        info.setMain(main);
        LoginUserVo user = new LoginUserVo();
        user.setId("opt-user");
        // Unwraps Spring proxies so saveLog runs on the bean itself, on the test thread, where
        // UserContextHolder can then be inspected.
        OptLogService target = AopTestUtils.getUltimateTargetObject(optLogService);
        assertThrows(Exception.class, () -> target.saveLog(token, user, info, null, "ok"));
        assertNull(UserContextHolder.getInfo());
    }

    /** 日志分页、详情、按业务id查询，按请求清理 */
    @Test
    void logsAreQueriedAndCleared() throws Exception {
        String upd = dict("旧标签");
        String label = uid();
        // Same endpoint as the first test, so the log has one data row, three diff rows and one
        // text row.
        String logId = (String) callDict("/opt-test/dict/" + label, upd, dict("待删"), item()).get("id");

        OptLogDataPageRequest filter = new OptLogDataPageRequest();
        filter.setTitle("维护");
        filter.setDataStatus("00");
        List<OptLogDataPageResponse> page = dataService.pageInfo(new PagingRequest(), filter).getData();
        // The newest matching log is expected first in the page.
        assertEquals(logId, page.get(0).getId());
        assertTrue(page.stream().allMatch(p -> p.getTitle().contains("维护") && "00".equals(p.getDataStatus())));
        filter.setDataStatus("01");
        // Filtering on status 01 must leave out this successful log.
        assertTrue(dataService.pageInfo(new PagingRequest(), filter).getData().stream().noneMatch(p -> logId.equals(p.getId())));

        OptLogDataByBizIdPageResponse detail = dataService.logDataDetailById(logId);
        assertEquals("字典数据表", detail.getDiff().getDesc());
        OptLogDataByBizIdPageRequest biz = new OptLogDataByBizIdPageRequest();
        biz.setBizId(upd);
        List<OptLogDataByBizIdPageResponse> byBiz = dataService.logDataDetailByBizId(new PagingRequest(), biz).getData();
        assertEquals(List.of(logId), byBiz.stream().map(OptLogDataByBizIdPageResponse::getLogId).toList());
        assertNotNull(byBiz.get(0).getDiff());

        // An empty clear request must delete nothing: 5 rows remain, that is 1 data row, 3 table
        // rows and 1 text row.
        OptLogClearRequest none = new OptLogClearRequest();
        dataService.clear(none);
        assertEquals(5, logRows(logId));
        OptLogClearRequest clear = new OptLogClearRequest();
        // Clearing by the updated dictionary id must remove the whole log from all three tables.
        clear.setBizId(upd);
        dataService.clear(clear);
        assertEquals(0, logRows(logId));
    }

    /**
     * Sends one insert body plus the ids to update, delete and rename. X-Forwarded-For lists two
     * addresses so the recorded IP can be checked, and satoken carries the setUp session. Returns
     * the new log row for the URL.
     */
    private Map<String, Object> callDict(String url, String upd, String del, String item) throws Exception {
        long before = count();
        String body = "{\"id\":\"" + uid() + "\",\"dictType\":\"opt_test\",\"dictLabel\":\"新增\",\"dictValue\":\"1\"}";
        mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body).header("X-Forwarded-For", "10.1.2.3, 10.0.0.1")
                .header("satoken", token)
                .param("updateId", upd).param("deleteId", del).param("itemId", item));
        return waitLog(url, before);
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds. It needs a row with this URL and a total
     * count above before, then returns the newest one by created_time, then id.
     */
    private Map<String, Object> waitLog(String url, long before) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> list = jdbc.queryForList(
                    "select * from sys_opt_log_data where opt_url = ? order by created_time desc, id desc", url);
            if (!list.isEmpty() && count() > before) {
                return list.get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("没有日志：" + url);
    }

    private long count() {
        return jdbc.queryForObject("select count(*) from sys_opt_log_data", Long.class);
    }

    private long logRows(String logId) {
        // Sums one log's rows across the three tables in a single query; the id is bound three
        // times, once per subquery.
        return jdbc.queryForObject("select (select count(*) from sys_opt_log_data where id = ?) + (select count(*) from sys_opt_log_table where log_id = ?)"
                + " + (select count(*) from sys_opt_log_text where log_id = ?)", Long.class, logId, logId, logId);
    }

    private String dict(String label) {
        String id = uid();
        jdbc.update("insert into sys_dict_data (id, dict_type, dict_label, dict_value) values (?, 'opt_test', ?, '1')", id, label);
        return id;
    }

    private String item() {
        String id = uid();
        // dict_id stays null; secret starts as 's', which /both later changes.
        jdbc.update("insert into opt_test_item (id, name, secret) values (?, 'n', 's')", id);
        return id;
    }

    private static String uid() {
        // Dashes removed leave 32 hex characters, of which the first 16 are kept; that fits the
        // VARCHAR(32) id columns created in setUp.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
