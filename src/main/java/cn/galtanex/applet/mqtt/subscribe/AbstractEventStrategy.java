package cn.galtanex.applet.mqtt.subscribe;

import org.springframework.scheduling.annotation.Async;

/**
 * One strategy per event type; type() keys the shared strategy map and must be unique across all
 * versions.
 */
public abstract class AbstractEventStrategy<T> {

    /**
     * strategy map key
     * @return {@link MqttBaseEventType} 的实现类枚举，必须唯一，所有版本不能有重复的key
     */
    public abstract MqttBaseEventType type();

    /**
     * 处理具体的订阅事件
     * @param params 订阅来的参数
     */
    @Async
    public abstract void eventHandle(EventMqttDataParams<T> params);
}
