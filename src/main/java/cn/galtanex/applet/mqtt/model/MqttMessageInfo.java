package cn.galtanex.applet.mqtt.model;

import lombok.Data;

/**
 * 发布的 mqtt 消息
 */
@Data
public class MqttMessageInfo {

    /** 发布topic */
    private String topic;

    /** 消息，byte[] 原样发送，其他按 toString 发送 */
    private Object payload;

    /** 发布后需要订阅的topic */
    private String subscribeTopic;

    /**
     * subscribeTopic stays null, so no subscription follows the publish.
     */
    public MqttMessageInfo(String topic, Object payload) {
        this.topic = topic;
        this.payload = payload;
    }
}
