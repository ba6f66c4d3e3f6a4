/*
 * Publishes messages onto the shared event bus from VertxMqContext. A BaseTopicType is first
 * reduced to its topic string.
 */
package cn.galtanex.applet.mq.vertx.handle;

import cn.galtanex.applet.mq.joint.BaseTopicType;
import cn.galtanex.applet.mq.mq.MqProducer;

import io.vertx.core.eventbus.EventBus;

/**
 * 基于 vert.x 事件总线的 MQ 生产者，消息广播给该主题的所有消费者
 *
 * @param <T> 消息类型
 */
public class VertxMqProducer<T> implements MqProducer<T> {

    private final EventBus eventBus;

    public VertxMqProducer(Class<T> cls) {
        this.eventBus = VertxMqContext.eventBus(cls);
    }

    @Override
    public void publish(BaseTopicType topic, T message) {
        publish(topic.topic(), message);
    }

    @Override
    public void publish(String topic, T message) {
        // Uses publish rather than send, so every consumer registered on the topic receives the
        // message, and with none registered it is dropped.
        eventBus.publish(topic, message);
    }
}
