package cn.galtanex.applet.mq.handle;

/**
 * 消费处理器
 *
 * @param <T> 消息类型
 */
public interface ConsumerHandler<T> {

    /**
     * 处理消息
     *
     * @param message 消息
     */
    void handler(T message);
}
