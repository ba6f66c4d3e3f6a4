/*
 * Lists the MQTT subscriptions. Each one links an MQTT filter to the internal mq topic its decoded
 * messages are forwarded on, and to a decode type number. A constant implements both
 * MqttAutoBaseTopic and BaseTopicType, so it serves as its own mq topic.
 */
package cn.galtanex.applet.mqtt.subscribe;

import cn.galtanex.applet.mq.joint.BaseTopicType;
import cn.galtanex.applet.mqtt.joint.MqttAutoBaseTopic;

/**
 * 默认订阅的 mqtt topic，设备上报 dev/{设备id}/up，文本解码后经 mq 主题 mqtt_subscribe 转发
 */
public enum MqttTopicType implements MqttAutoBaseTopic, BaseTopicType {

    /**
     * The + matches exactly one level: dev/42/up matches, but dev/42/x/up does not.
     */
    DEFAULT_TOPIC("mqtt_subscribe", "dev/+/up", 1);

    /** mq topic */
    private final String code;
    /** mqtt 订阅过滤器 */
    private final String mqttTopic;
    /** 解码方式 */
    private final int decodeType;

    MqttTopicType(String code, String mqttTopic, int decodeType) {
        this.code = code;
        this.mqttTopic = mqttTopic;
        this.decodeType = decodeType;
    }

    @Override
    public String topic() {
        return this.code;
    }

    @Override
    public BaseTopicType mqTopic() {
        // Returning this makes the mq topic name the code, "mqtt_subscribe".
        return this;
    }

    @Override
    public String mqttTopic() {
        return this.mqttTopic;
    }

    @Override
    public int decodeType() {
        return this.decodeType;
    }
}
