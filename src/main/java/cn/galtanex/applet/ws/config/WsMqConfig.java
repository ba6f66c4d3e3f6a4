/*
 * Registers the websocket message producer and consumer as beans under the names held in
 * WsConstants. Both are Vert.x-based implementations created for WebSocketData payloads.
 */
package cn.galtanex.applet.ws.config;

import cn.galtanex.applet.mq.mq.MqConsumer;
import cn.galtanex.applet.mq.mq.MqProducer;
import cn.galtanex.applet.mq.vertx.handle.VertxMqConsumer;
import cn.galtanex.applet.mq.vertx.handle.VertxMqProducer;
import cn.galtanex.applet.ws.comnon.WsConstants;
import cn.galtanex.applet.ws.model.WebSocketData;

import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * websocket mq 配置
 */
@Component
public class WsMqConfig {
    @Bean(WsConstants.PRODUCER_NAME)
    public MqProducer<WebSocketData> websocketMqProducer() {
        return new VertxMqProducer<>(WebSocketData.class);
    }

    @Bean(WsConstants.CONSUMER_NAME)
    public MqConsumer<WebSocketData> websocketMqConsumer() {
        return new VertxMqConsumer<>(WebSocketData.class);
    }
}
