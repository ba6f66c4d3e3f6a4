package cn.galtanex.applet.ws.comnon;

/**
 * websocket常用常量
 */
public interface WsConstants {
    /**
     * websocket 心跳
     */
    String PING = "ping";

    /**
     * websocket 心跳返回
     */
    String PONG = "pong";

    /**
     * websocket 发布主题前缀
     */
    String TOPIC_PREFIX = "ws.";

    /**
     * websocket 生产者bean名称
     */
    String PRODUCER_NAME = "websocketMqProducer";

    /**
     * websocket 消费者bean名称
     */
    String CONSUMER_NAME = "websocketMqConsumer";
}
