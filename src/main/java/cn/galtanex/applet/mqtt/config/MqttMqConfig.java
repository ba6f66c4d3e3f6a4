/*
 * Registers a Vert.x-backed producer and consumer for MqttSubscribeMq under the names in
 * MqttContext. SubscribeHandleBaseService publishes decoded MQTT messages through the producer,
 * and MqttSubscribeConsumer reads them back through the consumer.
 */
package cn.galtanex.applet.mqtt.config;

import cn.galtanex.applet.mq.mq.MqConsumer;
import cn.galtanex.applet.mq.mq.MqProducer;
import cn.galtanex.applet.mq.vertx.handle.VertxMqConsumer;
import cn.galtanex.applet.mq.vertx.handle.VertxMqProducer;
import cn.galtanex.applet.mqtt.context.MqttContext;
import cn.galtanex.applet.mqtt.model.MqttSubscribeMq;

import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * <b>description： </b> mqtt mq 配置
 */
@Component
public class MqttMqConfig {
    /**
     * The bean name must equal MqttContext.PRODUCER_NAME because injection points resolve it by
     * that name.
     */
    @Bean(MqttContext.PRODUCER_NAME)
    public MqProducer<MqttSubscribeMq> mqttMqProducer() {
        return new VertxMqProducer<>(MqttSubscribeMq.class);
    }

    @Bean(MqttContext.CONSUMER_NAME)
    public MqConsumer<MqttSubscribeMq> mqttMqConsumer() {
        return new VertxMqConsumer<>(MqttSubscribeMq.class);
    }
}
