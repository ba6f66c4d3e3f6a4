package cn.galtanex.applet.mq.handle;

import cn.galtanex.applet.mq.joint.BaseTopicType;
import cn.galtanex.applet.mq.mq.MqConsumer;

/**
 * MQ自动化消费处理器
 *
 * @param <T> 消息类型
 */
public interface ConsumerAutoHandler<T> extends ConsumerHandler<T> {

    /**
     * 初始化
     */
    default void initialization() {}

    /**
     * 消息消费者
     */
    MqConsumer<T> consumer();

    /**
     * 消费主题
     */
    BaseTopicType type();
}
