package cn.galtanex.applet.mqtt.subscribe;

import lombok.Data;

/**
 * 订阅事件参数，交给对应类型的 {@link AbstractEventStrategy} 处理
 *
 * @param <T> 数据类型
 */
@Data
public class EventMqttDataParams<T> {

    /** 事件类型 */
    private MqttBaseEventType type;

    /** mqtt topic */
    private String topic;

    /** 原始消息 */
    private String payload;

    /** 转换后的数据 */
    private T data;
}
