/*
 * Runs against a live application context, a local MQTT broker reached through the mosquitto
 * command-line tools, and the application's websocket endpoint. Helpers log a fresh user in under
 * a mock Sa-Token context and open a websocket with the token as subprotocol. Every text frame
 * from the socket goes into a queue, which tests poll or drain. The tests cover device messages
 * flowing from broker to websocket, sending to the broker, handshake checks and filtered pushes.
 */
package cn.galtanex.applet.mqtt;

import cn.dev33.satoken.context.mock.SaTokenContextMockUtil;
import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.service.FrameworkUserService;
import cn.galtanex.applet.mqtt.model.MqttMessageInfo;
import cn.galtanex.applet.mqtt.service.MqttSendService;
import cn.galtanex.applet.mqtt.service.impl.DefaultInitializationMqttServiceImpl;
import cn.galtanex.applet.mqtt.service.impl.MqttSendServiceImpl;
import cn.galtanex.applet.ws.comnon.WsTopicType;
import cn.galtanex.applet.ws.handler.WebsocketPublish;
import cn.galtanex.applet.ws.model.WebSocketData;

import jakarta.annotation.Resource;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.net.http.WebSocketHandshakeException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * MQTT 收发与 websocket（app.mqtt 指向本机 Mosquitto，app.ws 端口 8091 路径 /ws）
 */
@SpringBootTest(classes = TestApplication.class)
class MessagingJobsTest {

    private static final String WS = "ws://127.0.0.1:8091/ws";
    /**
     * Connection type code, sent as the type query parameter on every connection that should be
     * accepted.
     */
    private static final String TYPE = WsTopicType.WEB_SOCKET.code();

    @Resource
    private MqttSendService mqttSendService;
    @Resource
    private WebsocketPublish websocketPublish;
    @Resource
    private FrameworkAuthService authService;
    @Resource
    private FrameworkUserService userService;

    /** 已打开的 websocket，收到的文本消息依次放入队列 */
    record Client(WebSocket socket, BlockingQueue<String> messages) {
        String next() throws InterruptedException {
            // Waits up to ten seconds and returns null on timeout, so an assertEquals against it
            // fails instead of hanging.
            return messages.poll(10, TimeUnit.SECONDS);
        }

        /** 一段时间内收到的不同消息（同一进程内多个测试上下文共用 MQ 时会有重复） */
        Set<String> drain() throws InterruptedException {
            // The fixed pause lets in-flight frames arrive before drainTo empties the queue
            // without blocking.
            Thread.sleep(1500);
            Set<String> set = new HashSet<>();
            messages.drainTo(set);
            return set;
        }
    }

    /**
     * Runs inside a mock Sa-Token context because login and token lookup need one. The user info
     * stored for the token carries the tenant that the push test filters on; null leaves the user
     * without a tenant.
     */
    private String login(String uid, String tenantId) {
        return SaTokenContextMockUtil.setMockContext(() -> {
            authService.login(uid);
            String token = authService.token();
            LoginUserVo user = new LoginUserVo();
            user.setId(uid);
            user.setTenantId(tenantId);
            userService.setUserInfo(uid, token, user);
            return token;
        });
    }

    private static Client open(String url, String token) {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        // The login token is offered as the subprotocol, and the bad-token cases below show the
        // handshake rejects a wrong value there. orTimeout caps the handshake at ten seconds, and
        // a failure comes out of join as a CompletionException.
        WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().subprotocols(token)
                .buildAsync(URI.create(url), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                        queue.add(data.toString());
                        // Requests one more frame; without it the listener gets nothing after the
                        // first message.
                        ws.request(1);
                        // Returning null lets the WebSocket reuse the data at once, which is fine
                        // because it was already copied to a String.
                        return null;
                    }
                }).orTimeout(10, TimeUnit.SECONDS).join();
        return new Client(socket, queue);
    }

    private static int refused(String url, String token) {
        CompletionException e = assertThrows(CompletionException.class, () -> open(url, token));
        // Unwraps the failure to the HTTP status of the rejected handshake; the cast expects the
        // cause to be a WebSocketHandshakeException.
        return ((WebSocketHandshakeException) e.getCause()).getResponse().statusCode();
    }

    /**
     * Logs in a random user with the given tenant and adds a uuid parameter, which the push test
     * uses to target connections.
     */
    private Client user(String uuid, String tenantId) {
        String uid = UUID.randomUUID().toString();
        return open(WS + "?uid=" + uid + "&type=" + TYPE + "&uuid=" + uuid, login(uid, tenantId));
    }

    private static void mosquitto(String... args) throws IOException, InterruptedException {
        // Fails the test unless the command exits with 0; inheritIO sends its output to the test
        // console.
        assertEquals(0, new ProcessBuilder(args).inheritIO().start().waitFor());
    }

    /** 设备上报：解码、经 MQ 到对应类型的策略，默认策略推送给 websocket；未定义的类型不处理 */
    @Test
    void brokerMessageReachesStrategy() throws Exception {
        Client client = user(UUID.randomUUID().toString(), null);
        // The undefined type is published first. The later drain shows its payload never reaches
        // the websocket, while the defined type's data object arrives as JSON.
        mosquitto("mosquitto_pub", "-h", "127.0.0.1", "-t", "dev/42/up", "-m", "{\"type\":\"nope\",\"data\":{\"t\":0}}");
        mosquitto("mosquitto_pub", "-h", "127.0.0.1", "-t", "dev/42/up", "-m", "{\"type\":\"report\",\"data\":{\"t\":21}}");
        assertEquals("{\"t\":21}", client.next());
        assertFalse(client.drain().contains("{\"t\":0}"));
    }

    /** 发布到 broker 后返回 true，订阅者收到；配置关闭时不启动，发送返回 false */
    @Test
    void sendReachesSubscriber() throws Exception {
        String topic = "cmd/" + UUID.randomUUID();
        // -C 2 makes the subscriber stop after two messages and -W 15 bounds its wait to fifteen
        // seconds, so waitFor returns once both arrive or the time runs out.
        Process sub = new ProcessBuilder("mosquitto_sub", "-h", "127.0.0.1", "-t", topic, "-C", "2", "-W", "15").start();
        // Gives the subscriber time to connect and subscribe before anything is published.
        Thread.sleep(1500);
        assertTrue(mqttSendService.send(new MqttMessageInfo(topic, "on")));
        // Return value not checked here; the second line of subscriber output shows this message
        // arrived.
        mqttSendService.send(topic, "off".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, sub.waitFor());
        assertEquals(List.of("on", "off"), new String(sub.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList());

        // A fresh instance outside Spring gets a mock environment with app.mqtt.disable=true set
        // by reflection. Its config is passed to an unmanaged sender, whose send must then report
        // false.
        DefaultInitializationMqttServiceImpl init = new DefaultInitializationMqttServiceImpl();
        ReflectionTestUtils.setField(init, "environment", new MockEnvironment().withProperty("app.mqtt.disable", "true"));
        MqttSendServiceImpl off = new MqttSendServiceImpl();
        off.init(init.initConfig());
        assertFalse(off.send(new MqttMessageInfo(topic, "x")));
    }

    /** 握手：token 与 uid 一致才接受，心跳 ping/pong；错误 token、未定义类型 401，路径不对或无参数拒绝 */
    @Test
    void handshakeChecksTokenTypeAndPath() throws Exception {
        String uid = UUID.randomUUID().toString();
        String token = login(uid, null);
        Client client = open(WS + "?uid=" + uid + "&type=" + TYPE, token);
        client.socket().sendText("ping", true);
        assertEquals("pong", client.next());

        // Each case changes one thing from the accepted connection above: the token, a uid that
        // differs from the logged-in one, an unknown type, an auth flag with a bad token, a wrong
        // path, and no query parameters. The last two get 502 rather than 401.
        assertEquals(401, refused(WS + "?uid=" + uid + "&type=" + TYPE, "bad"));
        assertEquals(401, refused(WS + "?uid=other&type=" + TYPE, token));
        assertEquals(401, refused(WS + "?uid=" + uid + "&type=none", token));
        assertEquals(401, refused(WS + "?uid=" + uid + "&type=" + TYPE + "&auth=true", "bad"));
        assertEquals(502, refused("ws://127.0.0.1:8091/other?uid=" + uid + "&type=" + TYPE, token));
        assertEquals(502, refused(WS, token));
    }

    /** 推送：按连接类型、租户、uuid 过滤 */
    @Test
    void pushFiltersByTenantAndUuid() throws Exception {
        // a and c share uuid x but differ in tenant; b has its own uuid and no tenant.
        String x = UUID.randomUUID().toString();
        Client a = user(x, null);
        Client b = user(UUID.randomUUID().toString(), null);
        Client c = user(x, "t1");

        // Three pushes: by uuid x, by tenant t1, and to all. The expected sets show a gets 1 and
        // 3, and b gets only 3. c, whose user has tenant t1, gets only 2, so neither the uuid push
        // nor pushAll reaches it.
        websocketPublish.push(WsTopicType.WEB_SOCKET, Map.of("n", 1), x);
        WebSocketData data = new WebSocketData();
        data.setTypes(List.of(TYPE));
        data.setTenantId("t1");
        data.setData(Map.of("n", 2));
        websocketPublish.pushData(data);
        websocketPublish.pushAll(WsTopicType.WEB_SOCKET, Map.of("n", 3));

        assertEquals(Set.of("{\"n\":1}", "{\"n\":3}"), a.drain());
        assertEquals(Set.of("{\"n\":3}"), b.drain());
        assertEquals(Set.of("{\"n\":2}"), c.drain());
    }
}
