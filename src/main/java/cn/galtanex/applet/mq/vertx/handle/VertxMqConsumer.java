/*
 * Subscribes handlers to topics on the shared in-process event bus from VertxMqContext, which also
 * registers the pass-through codec for the message class. Each consume call registers a local
 * consumer and stores it under the handler object. cancel looks that handler up again to
 * unregister it.
 */
package cn.galtanex.applet.mq.vertx.handle;

import cn.galtanex.applet.mq.handle.ConsumerHandler;
import cn.galtanex.applet.mq.joint.BaseTopicType;
import cn.galtanex.applet.mq.mq.MqConsumer;

import io.vertx.core.eventbus.EventBus;
import io.vertx.core.eventbus.MessageConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于 vert.x 事件总线的 MQ 消费者，每次订阅注册一个处理器
 *
 * @param <T> 消息类型
 */
public class VertxMqConsumer<T> implements MqConsumer<T> {

    private final EventBus eventBus;

    /**
     * There is one entry per handler, so consuming again with the same handler replaces the stored
     * registration.
     */
    private final Map<ConsumerHandler<T>, MessageConsumer<T>> consumers = new ConcurrentHashMap<>();

    private static final Logger log = LoggerFactory.getLogger(VertxMqConsumer.class);

    public VertxMqConsumer(Class<T> cls) {
        this.eventBus = VertxMqContext.eventBus(cls);
    }

    @Override
    public void consume(BaseTopicType topic, ConsumerHandler<T> handler) {
        consume(topic.topic(), handler);
    }

    @Override
    public void consume(String topic, ConsumerHandler<T> handler) {
        // A local consumer receives only messages published inside this Vertx instance. The body
        // is the producer's own object, because the codec's transform returns it unchanged.
        consumers.put(handler, eventBus.<T>localConsumer(topic, msg -> {
            try {
                handler.handler(msg.body());
            } catch (Exception e) {
                log.error("消费主题 {} 消息异常", topic, e);
            }
        }));
    }

    @Override
    public void cancel(ConsumerHandler<T> handler) {
        MessageConsumer<T> consumer = consumers.remove(handler);
        // Cancelling an unknown or already cancelled handler does nothing.
        if (consumer != null) {
            consumer.unregister();
        }
    }
}
