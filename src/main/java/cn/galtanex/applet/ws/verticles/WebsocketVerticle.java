/*
 * Runs the websocket server on Vert.x and bridges queue messages to connected clients. A handshake
 * on the configured API path is parsed from its query into a WebsocketEntity, authenticated with
 * the token in the Sec-WebSocket-Protocol header, and parked in STORE under remote address plus
 * query. The connection handler then takes that entry out and subscribes a consumer for this
 * connection to "ws." plus its type. A consumed message is written as JSON only when its tenant
 * and user list match the connection, and closing the socket cancels the consumer.
 */
package cn.galtanex.applet.ws.verticles;

import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.common.utils.UserUtil;
import cn.galtanex.applet.mq.handle.ConsumerHandler;
import cn.galtanex.applet.mq.mq.MqConsumer;
import cn.galtanex.applet.ws.comnon.WsConstants;
import cn.galtanex.applet.ws.joint.WsBaseEnum;
import cn.galtanex.applet.ws.model.WebSocketData;
import cn.galtanex.applet.ws.model.WebsocketEntity;
import cn.galtanex.applet.ws.properties.WsProperties;

import io.netty.handler.codec.http.HttpHeaderNames;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.MultiMap;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.core.http.ServerWebSocketHandshake;
import io.vertx.core.net.PemKeyCertOptions;
import io.vertx.core.net.SocketAddress;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * websocket server
 */
public class WebsocketVerticle extends AbstractVerticle {

    private HttpServer httpServer;
    /**
     * Filled on the first type check with the WsBaseEnum implementations found under
     * cn.galtanex.applet, then reused by later checks.
     */
    private List<Class<WsBaseEnum>> enumClasses;
    /**
     * Static, so the connection count is shared by every verticle instance in the JVM. It goes up
     * when a connection's consumer is created and down on close.
     */
    private static final LongAdder LONG_ADDER = new LongAdder();
    private final WsProperties properties;
    private final MqConsumer<WebSocketData> socketConsumer;
    private final FrameworkAuthService frameworkAuthService;
    /**
     * Carries the parsed entity from handshakeHandler to createClientConsumer. An entry is removed
     * when the connection takes it or when authentication fails.
     */
    private final ConcurrentHashMap<String, WebsocketEntity> STORE = new ConcurrentHashMap<>();
    private static final Logger log = LoggerFactory.getLogger(WebsocketVerticle.class);

    public WebsocketVerticle(WsProperties properties, MqConsumer<WebSocketData> socketConsumer,
                             FrameworkAuthService authService) {
        this.properties = properties;
        this.socketConsumer = socketConsumer;
        this.frameworkAuthService = authService;
    }

    @Override
    public void start() throws Exception {
        // The port is set here and passed again to listen. The "*" subprotocol lets a client send
        // any Sec-WebSocket-Protocol value, which is where the token is read from. With ssl on, a
        // PEM key and certificate are loaded from the configured paths.
        HttpServerOptions options = new HttpServerOptions()
            .setPort(this.properties.getPort())
            .setRegisterWebSocketWriteHandlers(true)
            .setWebSocketSubProtocols(List.of("*"));
        if (this.properties.isSsl()) {
            options = options
                .setSsl(true)
                .setKeyCertOptions(new PemKeyCertOptions()
                    .setKeyPath(this.properties.getSslKey())
                    .setCertPath(this.properties.getSslCert()));
        }
        // 创建server
        this.httpServer = this.vertx.createHttpServer(options)
            .webSocketHandshakeHandler(handshake -> handshakeHandler(handshake))
            .webSocketHandler(socket -> websocketHandle(socket));
        this.httpServer.listen(this.properties.getPort())
            .onComplete(result -> startError(result));
    }

    private void handshakeHandler(ServerWebSocketHandshake hs) {
        String path = hs.path();
        String query = StringUtils.defaultString(hs.query());
        String key = storeKey(hs.remoteAddress(), query);
        // Paths that do not start with the configured API URL are rejected at once, and nothing is
        // stored for them.
        if (Strings.CS.startsWith(path, this.properties.getApiUrl())) {
            // Future.future runs the lambda right away, so the query is parsed and the token
            // checked here. The lookup below finds the entry only if the completion callback has
            // already stored it; unauthenticated entities are stored too, so the lookup can reject
            // them with 401.
            Future.<WebsocketEntity>future(promise -> promise.complete(paramsEntity(query, hs.headers())))
                .onComplete(result -> {
                    if (result.succeeded() && result.result() != null) {
                        this.STORE.put(key, result.result());
                    } else {
                        log.error("获取消息错误!");
                    }
                });
        } else {
            log.error("Websocket 请求地址 [{}] 是无效的", path);
            hs.reject();
            return;
        }
        // A stored but unauthenticated entity is removed and answered with 401. No entity at all,
        // as when the query does not parse, gets a plain reject.
        WebsocketEntity params = this.STORE.get(key);
        if (params != null) {
            if (params.isAuth()) {
                hs.accept();
            } else {
                this.STORE.remove(key);
                hs.reject(HttpStatus.UNAUTHORIZED.value());
                log.error("websocket 鉴权失败 uid: {}, type: {}", params.getUid(), params.getType());
            }
        }
        else {
            hs.reject();
        }
    }

    /**
     * 握手与连接共用的保存键：远端地址 + 参数，参数相同的多个连接（如同一用户的两个页面）各占一条
     */
    private static String storeKey(SocketAddress remoteAddress, String query) {
        return remoteAddress + StringUtils.defaultString(query);
    }

    /**
     * The queue consumer is registered first. The text "ping" is then answered with "pong", and
     * other client text is only logged at debug level.
     */
    private void websocketHandle(ServerWebSocket socket) {
        ConsumerHandler<WebSocketData> handler = createClientConsumer(socket);
        socket.textMessageHandler(message -> {
            if (WsConstants.PING.equals(message)) {
                socket.writeTextMessage(WsConstants.PONG);
            } else if (log.isDebugEnabled()) {
                log.debug("接收到的消息为：{}", message);
            }
        });
        socket.closeHandler(v -> {
            this.socketConsumer.cancel(handler);
            LONG_ADDER.decrement();
            if (log.isDebugEnabled()) {
                log.debug("关闭连接，当前链接数量为：{}", LONG_ADDER.longValue());
            }
            log.info("关闭 websocket session id: {}", socket.textHandlerID());
        });
    }

    /**
     * 为连接创建对应主题的消费者，按租户和用户过滤后推送
     * @param socket ServerWebSocket
     */
    private ConsumerHandler<WebSocketData> createClientConsumer(ServerWebSocket socket) {
        // Uses the same key as the handshake, so the connection finds the entity stored for its
        // remote address and query. Removing it keeps STORE from holding entries for open
        // connections.
        WebsocketEntity params = this.STORE.remove(storeKey(socket.remoteAddress(), socket.query()));
        String topic = WsConstants.TOPIC_PREFIX + params.getType();
        LONG_ADDER.increment();
        if (log.isDebugEnabled()) {
            log.debug("创建连接，当前链接数量为：{}", LONG_ADDER.longValue());
        }
        ConsumerHandler<WebSocketData> handler = t -> {
            if (log.isDebugEnabled()) {
                log.debug("消费者 {}执行, {}", topic, t);
            }
            String tid = params.getTenantId();
            // The tenants must match: both blank, or equal case-sensitively. A connection with
            // tenant "t1" gets messages tagged "t1" but not "t2", and a connection with no tenant
            // gets only untagged messages.
            boolean send = t != null && (StringUtils.isAllBlank(tid, t.getTenantId()) || Strings.CS.equals(tid, t.getTenantId()));
            // uuidList 为空，表示发送给所有用户
            send = send && (CollectionUtils.isEmpty(t.getUuidList()) || CollectionUtils.containsAny(t.getUuidList(), params.getUuid()));
            // Only the payload is sent to the client, serialized as JSON, not the whole envelope.
            if (send) {
                socket.writeTextMessage(JsonUtil.toJson(t.getData()));
            }
        };
        this.socketConsumer.consume(topic, handler);
        return handler;
    }

    @Override
    public void stop() throws Exception {
        // httpServer is null if start never ran. Closing completes asynchronously, and its outcome
        // is only logged.
        if (null != this.httpServer) {
            this.httpServer.close().onComplete(result -> stopError(result));
        }
        super.stop();
    }

    private void startError(AsyncResult<?> result) {
        logError(false, result);
    }

    private void stopError(AsyncResult<Void> result) {
        logError(true, result);
    }

    /**
     * The flag only picks the label for the log line. Success logs the configured port; failure
     * logs the cause with its stack trace, then its message.
     */
    private void logError(boolean stop, AsyncResult<?> result) {
        String name = stop ? "关闭" : "启动";
        if (result.succeeded()) {
            log.info("websocket 服务{}成功，端口为: {}", name, this.properties.getPort());
        } else {
            log.error("websocket 服务 失败 ", result.cause());
            log.error("websocket 服务{}失败，{}", name, result.cause().getMessage());
        }
    }

    /**
     * Returns null when the query does not map to an entity. Otherwise the entity comes back with
     * auth false unless every token check passes.
     */
    private WebsocketEntity paramsEntity(String query, MultiMap map) {
        WebsocketEntity entity = PojoUtil.paramsBean(query, WebsocketEntity.class);
        // 鉴权结果只由 token 决定，不取查询参数中的 auth
        if (entity != null) {
            entity.setAuth(false);
        }
        if (entity != null && qualified(entity)) {
            String token = null;
            String tenantId = null;
            // Only the first element of the header value is taken as the token. A value such as
            // "Bearer abc" is trimmed and cut after its first space, which leaves "abc".
            String protocol = map.get(HttpHeaderNames.SEC_WEBSOCKET_PROTOCOL);
            List<String> protocolList = PojoUtil.singleToList(protocol);
            if (CollectionUtils.isNotEmpty(protocolList)) {
                token = protocolList.get(0);
            }
            if (StringUtils.isNotBlank(token)) {
                if (Strings.CS.contains(token, " ")) {
                    token = StringUtils.substringAfter(token.trim(), " ");
                }
            }
            // The user id found for the token must equal the query's uid case-sensitively, and
            // UserUtil must return a user for that token. The tenant then comes from that user,
            // never from the query.
            if (StringUtils.isNotBlank(token)) {
                String userId = this.frameworkAuthService.loginIdByToken(token);
                if (Strings.CS.equals(userId, entity.getUid())) {
                    LoginUserVo user = UserUtil.user(token, userId);
                    if (user != null) {
                        entity.setAuth(true);
                        tenantId = user.getTenantId();
                    }
                }
            }
            // Both fields are set even on failure, so an unauthenticated entity has a null tenant.
            entity.setToken(token);
            entity.setTenantId(tenantId);
        }
        return entity;
    }

    /**
     * Checks the entity's own qualified() first. It then looks for an enum constant, in any
     * scanned WsBaseEnum class, whose code equals the requested type exactly; "ws_message" from
     * WsTopicType passes.
     */
    private boolean qualified(WebsocketEntity entity) {
        if (entity.qualified()) {
            String code = entity.getType();
            if (enumClasses == null) {
                enumClasses = PojoUtil.subClasses(WsBaseEnum.class, "cn.galtanex.applet");
            }
            for (Class<WsBaseEnum> enumClass : enumClasses) {
                for (WsBaseEnum e : enumClass.getEnumConstants()) {
                    if (e.code().equals(code)) {
                        return true;
                    }
                }
            }
        }
        // Reached both when the entity fails its own check and when no enum code matches.
        log.error("为定义的链接类型：{}", entity.getType());
        return false;
    }
}
