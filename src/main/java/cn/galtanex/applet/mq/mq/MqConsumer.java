package cn.galtanex.applet.mq.mq;

import cn.galtanex.applet.mq.handle.ConsumerHandler;
import cn.galtanex.applet.mq.joint.BaseTopicType;

/**
 * MQ消息消费者
 *
 * @param <T> 消息类型
 */
public interface MqConsumer<T> {

    /**
     * This method subscribes to a specified topic.
     *
     * @param topic   Specified topic.
     * @param handler Processor that accepts messages consumed from the MQ.
     */
    void consume(BaseTopicType topic, ConsumerHandler<T> handler);

    /**
     * This method subscribes to a specified topic.
     *
     * @param topic   Specified topic.
     * @param handler Processor that accepts messages consumed from the MQ.
     */
    void consume(String topic, ConsumerHandler<T> handler);

    /**
     * 取消该处理器的订阅
     *
     * @param handler 订阅时传入的处理器
     */
    void cancel(ConsumerHandler<T> handler);
}
