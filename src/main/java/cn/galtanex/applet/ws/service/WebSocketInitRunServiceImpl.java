/*
 * Starts the websocket server. initInfo builds a Vert.x instance whose pool sizes come from
 * WsProperties, then deploys one WebsocketVerticle with the properties, the websocket consumer and
 * the auth service.
 */
package cn.galtanex.applet.ws.service;

import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.service.FrameworkInitRunService;
import cn.galtanex.applet.mq.mq.MqConsumer;
import cn.galtanex.applet.ws.model.WebSocketData;
import cn.galtanex.applet.ws.properties.WsProperties;
import cn.galtanex.applet.ws.verticles.WebsocketVerticle;

import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;

import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * websocket 服务
 */
@Service
public class WebSocketInitRunServiceImpl implements FrameworkInitRunService {

    @Resource
    private WsProperties ws;

    @Resource
    private MqConsumer<WebSocketData> socketConsumer;

    @Resource
    private FrameworkAuthService frameworkAuthService;

    private static final Logger log = LoggerFactory.getLogger(WebSocketInitRunServiceImpl.class);

    @Override
    public void initInfo() {
        VertxOptions vertxOptions = new VertxOptions();
        vertxOptions.setWorkerPoolSize(ws.getWorkerPoolSize());
        vertxOptions.setInternalBlockingPoolSize(ws.getBlockingPoolSize());
        // Each call to initInfo creates a separate Vert.x instance with its own worker and
        // internal blocking pools.
        Vertx vertx = Vertx.vertx(vertxOptions);
        log.info("start websocket server ");
        // Deployment is not awaited here. Whether listening succeeded is only logged from inside
        // the verticle once listen completes.
        vertx.deployVerticle(new WebsocketVerticle(ws, socketConsumer, frameworkAuthService));
    }

}
