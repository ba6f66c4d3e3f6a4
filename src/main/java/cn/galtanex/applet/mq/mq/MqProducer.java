package cn.galtanex.applet.mq.mq;

import cn.galtanex.applet.mq.joint.BaseTopicType;

/**
 * MQ消息提供者
 *
 * @param <T> 消息类型
 */
public interface MqProducer<T> {

    /**
     * This method publishes a message to a topic.
     *
     * @param topic  Required, the topic this message belongs to
     * @param message Required, message body
     */
    void publish(BaseTopicType topic, T message);

    /**
     * This method publishes a message to a topic.
     *
     * @param topic  Required, the topic this message belongs to
     * @param message Required, message body
     */
    void publish(String topic, T message);
}
