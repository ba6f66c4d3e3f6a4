package cn.galtanex.applet.vmt;

import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.common.utils.HttpUtil;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.vmt.engine.VmtCache;
import cn.galtanex.applet.vmt.enums.BitstreamType;
import cn.galtanex.applet.vmt.model.VdsPushInfo;
import cn.galtanex.applet.vmt.model.VmtProperties;
import cn.galtanex.applet.vmt.model.cb.SrsCallbackPlay;
import cn.galtanex.applet.vmt.model.cb.SrsCallbackPublish;
import cn.galtanex.applet.vmt.model.cb.ZlmCallbackPlayPublish;
import cn.galtanex.applet.vmt.scheduled.ClearPushSchedule;
import cn.galtanex.applet.vmt.service.StreamPushingService;
import cn.galtanex.applet.vmt.service.VmtBizService;
import cn.galtanex.applet.vmt.service.VmtCallbackService;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.annotation.Resource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 推流：需要 ffmpeg 与流媒体服务替身（stubs/start-vmt.sh），Redis
 */
@SpringBootTest(classes = TestApplication.class)
@TestPropertySource("classpath:vmt/test.properties")
class StreamPushingTest {

    private static final String API = "http://127.0.0.1:1985/api/v1/";

    @Resource
    private StreamPushingService pushingService;
    @Resource
    private VmtCallbackService callbackService;
    @Resource
    private ClearPushSchedule clearPushSchedule;
    @Resource
    private VmtBizService vmtBizService;

    /** ffmpeg测试源代替摄像头画面 */
    private static List<String> testSource(String rtspUrl) {
        return List.of("-re", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15", "-c:v", "libx264", "-preset", "ultrafast",
                "-tune", "zerolatency", "-g", "15", "-an", "-f", "flv");
    }

    @AfterEach
    void release() {
        VmtCache.keys().forEach(VmtCache::release);
    }

    @Test
    void pushingStartsFfmpegOnceAndReturnsPlayUrlWithToken() {
        List<String> rtsp = new ArrayList<>();
        String play = pushingService.pushing("cam1", BitstreamType.MAIN, url -> {
            rtsp.add(url);
            return testSource(url);
        }, null);
        assertEquals(List.of("rtsp://admin:p%40ss@127.0.0.1:554/Streaming/Channels/101"), rtsp);
        assertTrue(play.startsWith("http://127.0.0.1:8000/live/cam11.flv?v="), play);
        String cid = await(() -> publishers().containsKey("cam11"), "cam11 推流").get("cam11");

        String again = pushingService.pushing("cam1", BitstreamType.MAIN, url -> {
            rtsp.add(url);
            return testSource(url);
        }, null);
        assertEquals(1, rtsp.size(), "同一设备复用已有推流");
        assertNotEquals(play, again, "每次返回新的播放token");
        assertEquals(cid, publishers().get("cam11"));
        assertEquals(List.of("cam11"), VmtCache.keys());
        assertFalse(VmtCache.empty());
    }

    @Test
    void plainLogLevelArgumentStillPushes() {
        List<String> cmd = new ArrayList<>(List.of("-loglevel", "error"));
        cmd.addAll(testSource(null));
        pushingService.pushing("cam1", BitstreamType.MAIN, u -> cmd, null);
        await(() -> publishers().containsKey("cam11"), "cam11 推流");
    }

    @Test
    void callbacksAcceptOwnTokenOnceAndRefuseOthers() {
        String play = pushingService.pushing("cam1", BitstreamType.MAIN, StreamPushingTest::testSource, null);
        String playToken = StringUtils.substringAfter(play, "?v=");
        SrsCallbackPlay srsPlay = new SrsCallbackPlay();
        srsPlay.setStream("cam12");
        srsPlay.setParam("?v=" + playToken);
        assertNotEquals(0, callbackService.callbackPlay(srsPlay).getCode(), "其它流的token");
        srsPlay.setStream("cam11");
        assertEquals(0, callbackService.callbackPlay(srsPlay).getCode());
        assertNotEquals(0, callbackService.callbackPlay(srsPlay).getCode(), "token只能用一次");
        srsPlay.setParam("?v=0123");
        assertNotEquals(0, callbackService.callbackPlay(srsPlay).getCode());

        // 推流token在ffmpeg推流地址中
        VdsPushInfo vpi = VmtCache.aliveSrs("cam11");
        assertNotNull(vpi);
        String[] args = vpi.getCommand().getArguments();
        SrsCallbackPublish publish = new SrsCallbackPublish();
        publish.setStream("cam11");
        publish.setParam("?" + StringUtils.substringAfter(args[args.length - 1], "?"));
        assertEquals(0, callbackService.callbackPublish(publish).getCode());
    }

    @Test
    void zlmCallbackFlagTrueIsPlayFalseIsPublish() {
        String play = pushingService.pushing("cam1", BitstreamType.MAIN, StreamPushingTest::testSource, null);
        // zlm 的 params 不带 ?
        ZlmCallbackPlayPublish zlm = new ZlmCallbackPlayPublish();
        zlm.setStream("cam11");
        zlm.setParams("v=" + StringUtils.substringAfter(play, "?v="));
        assertNotEquals(0, callbackService.zlmCallback(false, zlm).getCode(), "播放token不能用于推流");
        assertEquals(0, callbackService.zlmCallback(true, zlm).getCode());
        String[] args = VmtCache.aliveSrs("cam11").getCommand().getArguments();
        zlm.setParams(StringUtils.substringAfter(args[args.length - 1], "?"));
        assertEquals(0, callbackService.zlmCallback(false, zlm).getCode());
    }

    @Test
    void zlmClearPushClosesUnwatchedStream() {
        VmtProperties config = vmtBizService.getConfig();
        config.setSsType("ZLM");
        try {
            pushingService.pushing("cam1", BitstreamType.SUB, StreamPushingTest::testSource, null);
            await(() -> publishers().containsKey("cam12"), "cam12 推流");
            ReflectionTestUtils.setField(VmtCache.aliveSrs("cam12"), "lastActTime", System.currentTimeMillis() - 11 * 60 * 1000L);
            clearPushSchedule.execute();
            assertNull(VmtCache.aliveSrs("cam12"));
        } finally {
            config.setSsType("SRS");
        }
    }

    @Test
    void zlmInitStreamKeepsWatchedStream() throws Exception {
        VmtProperties config = vmtBizService.getConfig();
        config.setSsType("ZLM");
        String play = pushingService.pushing("cam1", BitstreamType.MAIN, StreamPushingTest::testSource, null);
        await(() -> publishers().containsKey("cam11"), "cam11 推流");
        HttpResponse<InputStream> player = watch(play);
        try {
            pushingService.initStream();
            Thread.sleep(1000);
            assertTrue(publishers().containsKey("cam11"), "有人观看的流不关闭");
        } finally {
            config.setSsType("SRS");
            player.body().close();
        }
    }

    @Test
    void clearPushClosesUnwatchedStreamsAndKeepsWatched() throws Exception {
        String play = pushingService.pushing("cam1", BitstreamType.MAIN, StreamPushingTest::testSource, null);
        pushingService.pushing("cam1", BitstreamType.SUB, StreamPushingTest::testSource, null);
        await(() -> publishers().keySet().containsAll(List.of("cam11", "cam12")), "cam11、cam12 推流");
        HttpResponse<InputStream> player = watch(play);
        try {
            long idle = System.currentTimeMillis() - 11 * 60 * 1000L;
            for (String s : List.of("cam11", "cam12")) {
                ReflectionTestUtils.setField(VmtCache.aliveSrs(s), "lastActTime", idle);
            }
            clearPushSchedule.execute();
            assertNull(VmtCache.aliveSrs("cam12"));
            await(() -> !publishers().containsKey("cam12"), "cam12 停止推流");
            VdsPushInfo watched = VmtCache.aliveSrs("cam11");
            assertNotNull(watched);
            assertTrue(watched.getLastActTime() > idle);
            assertTrue(publishers().containsKey("cam11"));
        } finally {
            player.body().close();
        }
    }

    /**
     * 摄像头（测试按实时速度提供的http视频流）推流中掉线：ffmpeg继续重连并输出失败信息，推流被标记中断并释放
     */
    @Test
    void failingFfmpegIsNoticedAndReleased() throws Exception {
        Path ts = Files.createTempFile("cam", ".ts");
        Process gen = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15:duration=20",
                "-c:v", "libx264", "-preset", "ultrafast", "-g", "15", "-f", "mpegts", ts.toString()).inheritIO().start();
        assertEquals(0, gen.waitFor());
        byte[] data = Files.readAllBytes(ts);
        AtomicBoolean offline = new AtomicBoolean();
        try (ServerSocket server = new ServerSocket(0)) {
            Thread camera = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp2t\r\nContent-Length: "
                            + data.length + "\r\n\r\n").getBytes());
                    int chunk = data.length / 200;
                    for (int i = 0; i < 200 && !offline.get(); i++) {
                        out.write(data, i * chunk, chunk);
                        Thread.sleep(100);
                    }
                } catch (Exception ignored) {
                }
            });
            camera.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/cam";
            List<String> cmd = List.of("-reconnect", "1", "-reconnect_streamed", "1", "-reconnect_delay_max", "8",
                    "-analyzeduration", "1000000", "-i", url, "-c:v", "copy", "-an", "-f", "flv");
            pushingService.pushing("cam1", BitstreamType.SUB, u -> cmd, null);
            await(() -> publishers().containsKey("cam12"), "cam12 推流");
            offline.set(true);
            server.close();
            // ffmpeg 重连约11秒后才自行退出：在此之前由输出中的失败信息发现中断并释放
            await(() -> VmtCache.aliveSrs("cam12") == null, "中断的推流被释放", 5);
            await(() -> !publishers().containsKey("cam12"), "cam12 停止推流", 20);
        } finally {
            Files.deleteIfExists(ts);
        }
    }

    /** 替身上正在推流的流：流名 -> 推流客户端id */
    /**
     * 播放：读取 http-flv 直到关闭，返回时已在流媒体服务的观看者中
     */
    private static HttpResponse<InputStream> watch(String play) throws Exception {
        HttpResponse<InputStream> player = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(HttpRequest.newBuilder(URI.create(play)).build(),
                HttpResponse.BodyHandlers.ofInputStream());
        new Thread(() -> {
            try (InputStream in = player.body()) {
                in.transferTo(OutputStream.nullOutputStream());
            } catch (Exception ignored) {
            }
        }).start();
        await(() -> HttpUtil.doGet(API + "clients").contains("\"cam11.flv\""), "cam11 播放");
        return player;
    }

    private static Map<String, String> publishers() {
        Map<String, String> map = new HashMap<>();
        JsonNode streams = JsonUtil.toNode(HttpUtil.doGet(API + "streams")).get("streams");
        streams.forEach(s -> map.put(s.get("name").asText(), s.get("publish").get("cid").asText()));
        return map;
    }

    private static Map<String, String> await(BooleanSupplier condition, String what) {
        return await(condition, what, 15);
    }

    private static Map<String, String> await(BooleanSupplier condition, String what, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("等待超时：" + what);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return publishers();
    }
}
