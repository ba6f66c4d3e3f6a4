package cn.galtanex.applet.common.config;

import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.biz.framework.cleanup.LogCleanupAsync;
import cn.galtanex.applet.biz.system.entity.DictData;
import cn.galtanex.applet.biz.system.mapper.DictDataMapper;
import cn.galtanex.applet.biz.system.service.DictDataService;
import cn.galtanex.applet.common.annotation.DictTrans;
import cn.galtanex.applet.common.annotation.RedissonLock;
import cn.galtanex.applet.common.annotation.RepeatSubmit;
import cn.galtanex.applet.common.core.base.PagingRequest;
import cn.galtanex.applet.common.core.base.BasePageResponse;
import cn.galtanex.applet.common.core.model.I18nName;
import cn.galtanex.applet.common.enums.LockGranularityType;
import cn.galtanex.applet.common.runner.BaseScheduling;
import cn.galtanex.applet.common.service.FrameworkInitRunService;
import cn.galtanex.applet.common.utils.CypherUtil;
import cn.galtanex.applet.common.utils.DictTransUtil;
import cn.galtanex.applet.common.utils.RedisUtil;
import cn.galtanex.applet.common.utils.SmUtil;
import cn.galtanex.applet.biz.system.vo.request.DictDataPageRequest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 系统装配：拦截器、过滤器、定时任务、启动初始化、自动填充、字典、分布式锁、日志清理
 */
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "app.api-url.params-patterns=/wiring/*")
class SystemConfigTest {

    @Resource
    private TestRestTemplate rest;
    @Resource
    private ObjectMapper objectMapper;
    @Resource
    private JdbcTemplate jdbc;
    @Resource
    private DictDataMapper dictDataMapper;
    @Resource
    private DictDataService dictDataService;
    @Resource
    private LockedJob lockedJob;
    @Resource
    private LogCleanupAsync logCleanupAsync;
    @Resource
    private CountingInit countingInit;

    /**
     * Static because the Spring beans below increment it and the tests read it without injection;
     * it only grows, so tests compare against a value read before acting.
     */
    static final AtomicInteger TASK_RUNS = new AtomicInteger();
    static final AtomicInteger DAILY_RUNS = new AtomicInteger();

    @RestController
    static class WiringController {
        @PostMapping("/wiring/echo")
        public String echo(@RequestBody String body) {
            return body;
        }

        @RepeatSubmit
        @PostMapping("/wiring/once")
        public String once(@RequestBody String body) {
            return "ok";
        }

        /**
         * Same annotation and body as once but a separate URL, so a test can show the
         * repeat-submit key includes the URL.
         */
        @RepeatSubmit
        @PostMapping("/wiring/twice")
        public String twice(@RequestBody String body) {
            return "ok";
        }

        @GetMapping("/wiring/get")
        public String get() {
            return "ok";
        }

        /**
         * Throws on purpose, so a signed request gets a 500 and the BIZ000100015 error envelope
         * instead of a body.
         */
        @PostMapping("/wiring/fail")
        public String fail(@RequestBody String body) {
            throw new IllegalStateException("boom");
        }

        @PostMapping("/wiring/form")
        public String form(@RequestParam String name) {
            return name;
        }

        @PostMapping("/wiring/upload")
        public String upload(@RequestParam MultipartFile file) throws Exception {
            return file.getOriginalFilename() + ":" + new String(file.getBytes());
        }
    }

    /**
     * Counts initInfo calls; the startup test expects exactly 1 for the whole shared context.
     */
    @Component
    static class CountingInit implements FrameworkInitRunService {
        final AtomicInteger runs = new AtomicInteger();

        @Override
        public void initInfo() {
            runs.incrementAndGet();
        }
    }

    @Component
    static class EverySecondTask extends BaseScheduling {
        @Override
        public void setParams() {
            // Fires every second, so the 2200 ms wait in the test spans at least two firings.
            this.cron = "* * * * * ?";
        }

        @Override
        public void execute() {
            TASK_RUNS.incrementAndGet();
        }
    }

    @Component
    static class LockedJob {
        /**
         * With waitTime 0 a second caller gives up at once. The 800 ms sleep keeps the lock held
         * while the other thread tries, and that thread gets null.
         */
        @RedissonLock(waitTime = 0, leaseTime = 5)
        public String run() throws InterruptedException {
            TimeUnit.MILLISECONDS.sleep(800);
            return "done";
        }

        /**
         * Scheduled with DAY granularity: concurrent calls in one day slot run the body once, as
         * the 8-thread test checks.
         */
        @RedissonLock(scheduled = true, granularity = LockGranularityType.DAY)
        public void daily() {
            DAILY_RUNS.incrementAndGet();
        }
    }

    /**
     * Serializing this adds statusDesc, the wiring_status label for the value.
     */
    record Labelled(@DictTrans("wiring_status") String status) {
    }

    private JsonNode json(ResponseEntity<String> r) throws Exception {
        return objectMapper.readTree(r.getBody());
    }

    /** 按 ParamsInterceptor 的规则签名：nonce、时间戳、请求体排序拼接后 SM3 */
    private static HttpHeaders signed(String body) {
        return signed(body, 0);
    }

    /**
     * ahead shifts the timestamp forward in seconds. The parts sort as plain strings, so a JSON
     * body starting with '{' always comes last after the digit timestamp and the hex nonce.
     */
    private static HttpHeaders signed(String body, long ahead) {
        String nonce = UUID.randomUUID().toString();
        // Seconds, not milliseconds, as the server compares them.
        String time = String.valueOf(System.currentTimeMillis() / 1000 + ahead);
        String[] parts = {nonce, time, body};
        java.util.Arrays.sort(parts);
        HttpHeaders headers = new HttpHeaders();
        headers.set("Content-Type", "application/json");
        headers.set("Whj-Nonce", nonce);
        headers.set("Whj-Timestamp", time);
        headers.set("Whj-Signature", SmUtil.encryptSm3(String.join("", parts)));
        return headers;
    }

    @Test
    void unknownPathAnswersJsonEnvelopeAndOptionsAnswers204() throws Exception {
        JsonNode body = json(rest.getForEntity("/no/such/path", String.class));
        assertEquals("01", body.path("bizStatus").asText());
        assertEquals("BIZ000100017", body.path("errorInfo").path("code").asText());
        // favicon 只在 dev/local 环境下应答
        assertEquals("BIZ000100017", json(rest.getForEntity("/favicon.ico", String.class)).path("errorInfo").path("code").asText());
        // A preflight OPTIONS gets 204 with no body, not the JSON envelope.
        ResponseEntity<String> options = rest.exchange("/wiring/get", HttpMethod.OPTIONS, null, String.class);
        assertEquals(204, options.getStatusCode().value());
    }

    @Test
    void signedRequestWhoseHandlerThrowsGetsErrorEnvelope() throws Exception {
        // SystemConfig.APP is static and shared by every test in the context; the finally block
        // turns signing back off so later tests go unsigned.
        SystemConfig.APP.getSign().setSignEnable(true);
        try {
            String body = "{\"a\":1}";
            ResponseEntity<String> r = rest.postForEntity("/wiring/fail", new HttpEntity<>(body, signed(body)), String.class);
            assertEquals(500, r.getStatusCode().value());
            assertEquals("BIZ000100015", json(r).path("errorInfo").path("code").asText());
        } finally {
            SystemConfig.APP.getSign().setSignEnable(false);
        }
    }

    @Test
    void formAndFilePostsUnderWrappedPathsReachHandlers() {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("name", "alice");
        assertEquals("alice", rest.postForEntity("/wiring/form", form, String.class).getBody());
        LinkedMultiValueMap<String, Object> upload = new LinkedMultiValueMap<>();
        upload.add("file", new ByteArrayResource("hello upload".getBytes()) {
            @Override
            public String getFilename() {
                return "note.txt";
            }
        });
        assertEquals("note.txt:hello upload", rest.postForEntity("/wiring/upload", upload, String.class).getBody());
    }

    @Test
    void signatureCheckRefusesMissingBadAndReplayedSignatures() throws Exception {
        SystemConfig.APP.getSign().setSignEnable(true);
        try {
            // No signature headers at all gives BIZ000100019.
            assertEquals("BIZ000100019", json(rest.postForEntity("/wiring/echo", "{\"a\":1}", String.class)).path("errorInfo").path("code").asText());
            String body = "{\"a\":1}";
            HttpHeaders headers = signed(body);
            headers.set("Whj-Signature", "bad");
            assertEquals("BIZ000100022", json(rest.postForEntity("/wiring/echo", new HttpEntity<>(body, headers), String.class)).path("errorInfo").path("code").asText());
            headers = signed(body);
            // A fresh nonce with a matching signature reaches the handler.
            assertEquals(body, rest.postForEntity("/wiring/echo", new HttpEntity<>(body, headers), String.class).getBody());
            // Sending the same headers again is a replayed nonce and gives BIZ000100021.
            assertEquals("BIZ000100021", json(rest.postForEntity("/wiring/echo", new HttpEntity<>(body, headers), String.class)).path("errorInfo").path("code").asText());
            headers.set("Whj-Timestamp", "1000");
            // These headers still carry a used nonce and a stale signature, yet the answer is
            // BIZ000100020, so the timestamp is checked before those.
            assertEquals("BIZ000100020", json(rest.postForEntity("/wiring/echo", new HttpEntity<>(body, headers), String.class)).path("errorInfo").path("code").asText());
        } finally {
            SystemConfig.APP.getSign().setSignEnable(false);
        }
    }

    @Test
    void nonceOfRequestSignedAheadOutlivesItsTimestamp() {
        SystemConfig.APP.getSign().setSignEnable(true);
        try {
            String body = "{\"a\":2}";
            // Timestamp 200 seconds in the future.
            HttpHeaders headers = signed(body, 200);
            assertEquals(body, rest.postForEntity("/wiring/echo", new HttpEntity<>(body, headers), String.class).getBody());
            // 时间戳在此后 200 + 300 秒内有效，nonce 须留到那时
            long ttl = RedisUtil.objExpireTime("jby:biz:params_none:" + headers.getFirst("Whj-Nonce"));
            // 495 rather than 500 leaves 5 seconds for the request and the Redis read.
            assertTrue(ttl >= 495, "ttl " + ttl);
        } finally {
            SystemConfig.APP.getSign().setSignEnable(false);
        }
    }

    @Test
    void repeatSubmitOfOneUserIsKeptPerUrl() {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Content-Type", "application/json");
        // A random satoken makes this a user no earlier run has used.
        headers.set("satoken", UUID.randomUUID().toString());
        assertEquals("ok", rest.postForEntity("/wiring/once", new HttpEntity<>("{}", headers), String.class).getBody());
        // The same user and body on a second URL still passes, because the key is per URL.
        assertEquals("ok", rest.postForEntity("/wiring/twice", new HttpEntity<>("{}", headers), String.class).getBody());
    }

    @Test
    void repeatSubmitPassesOnceThenRefuses() throws Exception {
        // A random id gives a body, and so an MD5 key, that no earlier run has used.
        String body = "{\"id\":\"" + UUID.randomUUID() + "\"}";
        HttpHeaders headers = new HttpHeaders();
        headers.set("Content-Type", "application/json");
        assertEquals("ok", rest.postForEntity("/wiring/once", new HttpEntity<>(body, headers), String.class).getBody());
        // 计数键在窗口（10 秒）后过期，同一请求可再次提交
        long ttl = RedisUtil.objExpireTime("jby:biz:repeat_submit:/wiring/once:" + CypherUtil.md5(body));
        // ttl must be positive so the key cannot stay forever.
        assertTrue(ttl > 0 && ttl <= 10, "ttl " + ttl);
        // The identical second post within the window gives BIZ000100016.
        assertEquals("BIZ000100016", json(rest.postForEntity("/wiring/once", new HttpEntity<>(body, headers), String.class)).path("errorInfo").path("code").asText());
    }

    @Test
    void startupHooksRunOnceAndScheduledTaskRunsOnCron() throws Exception {
        assertEquals(1, countingInit.runs.get());
        int before = TASK_RUNS.get();
        TimeUnit.MILLISECONDS.sleep(2200);
        assertTrue(TASK_RUNS.get() > before);
    }

    @Test
    void dictDataListsPagesFillsAndTranslates() throws Exception {
        jdbc.update("delete from sys_dict_data where dict_type in ('wiring_status', 'wiring_kind')");
        // Sort 2 for value 1 and sort 1 for value 0, inserted in that order, so the asserted order
        // 0, 1 cannot come from insertion order.
        DictData enabled = dict("wiring_status", "1", "启用", 2);
        I18nName i18n = new I18nName();
        i18n.setEnName("Enabled");
        enabled.setI18nLabel(i18n);
        dictDataMapper.insert(enabled);
        dictDataMapper.insert(dict("wiring_status", "0", "停用", 1));
        DictData kind = dict("wiring_kind", "a", "甲", 1);
        dictDataMapper.insert(kind);
        // Both timestamps are filled on insert without being set here.
        assertNotNull(kind.getCreatedTime());
        assertNotNull(kind.getUpdatedTime());

        assertEquals(List.of("0", "1"), dictDataService.dictList("wiring_status").stream().map(d -> d.getDictValue()).toList());
        var lists = dictDataService.dictLists(List.of("wiring_status", "wiring_kind"));
        assertEquals("甲", lists.get("wiring_kind").get(0).getDictLabel());
        assertEquals(2, lists.get("wiring_status").size());

        // Page 2 with size 1 over two rows holds only the second row, value "1"; the total stays
        // 2.
        PagingRequest p = new PagingRequest();
        p.setPageNum(2L);
        p.setPageSize(1L);
        DictDataPageRequest q = new DictDataPageRequest();
        q.setDictType("wiring_status");
        BasePageResponse<List<DictData>> page = (BasePageResponse<List<DictData>>) dictDataService.dictDataPage(p, q);
        assertEquals(2, page.getPage().getTotalNum());
        assertEquals("1", page.getData().get(0).getDictValue());
        assertEquals("Enabled", page.getData().get(0).getI18nLabel().getEnName());
        // The i18n label survives a round trip through the database, not just the page mapping.
        assertEquals("Enabled", dictDataMapper.selectById(enabled.getId()).getI18nLabel().getEnName());

        DictTransUtil.clear();
        JsonNode json = objectMapper.readTree(objectMapper.writeValueAsString(new Labelled("1")));
        assertEquals("1", json.path("status").asText());
        assertEquals("启用", json.path("statusDesc").asText());
    }

    private static DictData dict(String type, String value, String label, int sort) {
        DictData d = new DictData();
        d.setDictType(type);
        d.setDictValue(value);
        d.setDictLabel(label);
        d.setDictSort(sort);
        d.setDataStatus("00");
        return d;
    }

    @Test
    void redissonLockLetsOneOfTwoThreadsRun() throws Exception {
        CompletableFuture<String> a = CompletableFuture.supplyAsync(() -> callLocked());
        CompletableFuture<String> b = CompletableFuture.supplyAsync(() -> callLocked());
        // String.valueOf turns the loser's null into "null", so both results can be sorted and
        // compared as a list.
        List<String> results = java.util.stream.Stream.of(a.get(), b.get()).map(String::valueOf).sorted().toList();
        assertEquals(List.of("done", "null"), results);
    }

    /** 多个实例同一时间粒度内同时触发定时任务，只执行一次 */
    @Test
    void scheduledLockRunsOncePerSlotWhenFiredTogether() throws Exception {
        // Five rounds of 8 simultaneous calls repeat the race, so a single lucky pass proves
        // little.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            for (int round = 0; round < 5; round++) {
                // Removing the flag frees the day slot again, so every round expects exactly one
                // run.
                RedisUtil.deleteKeys("jby:biz:redisson_flag:LockedJob_daily:");
                int before = DAILY_RUNS.get();
                // Every thread waits on the latch, so all 8 calls start together and not one after
                // another.
                CountDownLatch start = new CountDownLatch(1);
                List<Future<?>> calls = new ArrayList<>();
                for (int i = 0; i < 8; i++) {
                    calls.add(pool.submit(() -> {
                        start.await();
                        lockedJob.daily();
                        return null;
                    }));
                }
                start.countDown();
                for (Future<?> call : calls) {
                    // The timeout makes a stuck lock fail the test instead of hanging it.
                    call.get(30, TimeUnit.SECONDS);
                }
                assertEquals(before + 1, DAILY_RUNS.get(), "round " + round);
            }
        } finally {
            pool.shutdownNow();
        }
    }

    private String callLocked() {
        try {
            return lockedJob.run();
        } catch (InterruptedException e) {
            // supplyAsync takes a Supplier, which cannot throw the checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Test
    void logCleanupDeletesInBatchesAndStopsAfterRetries() throws Exception {
        AtomicInteger left = new AtomicInteger(3);
        AtomicInteger calls = new AtomicInteger();
        // The deleter returns 3, 2, 1, then 0; exactly 4 calls means cleanup stops at the first
        // batch that deletes nothing.
        logCleanupAsync.logCleanup("batch", 3, 1, n -> {
            calls.incrementAndGet();
            return left.get() > 0 ? (long) left.getAndDecrement() : 0L;
        });
        AtomicInteger failing = new AtomicInteger();
        // Always throws; exactly 2 calls means failures stop the cleanup rather than retrying
        // without end.
        logCleanupAsync.logCleanup("failing", 2, 1, n -> {
            failing.incrementAndGet();
            throw new IllegalStateException("db down");
        });
        // Cleanup runs asynchronously, so poll up to 6 s (60 × 100 ms) until both counters reach
        // their targets.
        for (int i = 0; i < 60 && (calls.get() < 4 || failing.get() < 2); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }
        // Wait 2.5 s longer so any extra call shows up in the counts.
        TimeUnit.MILLISECONDS.sleep(2500);
        assertEquals(4, calls.get());
        assertEquals(2, failing.get());
    }
}
