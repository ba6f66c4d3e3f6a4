package cn.galtanex.applet.mqtt.service;

import cn.galtanex.applet.mqtt.joint.MqttAutoBaseTopic;
import cn.galtanex.applet.mqtt.model.MqttSubscribeMq;

import io.vertx.core.buffer.Buffer;

/**
 * Each handler is registered under key(), which is matched as a pattern against incoming topics.
 */
public interface SubscribeHandleService {

    /**
     * 获取到当前key，工厂类以key为map key 注入当前类
     * @return String
     */
    default String key() {
        // Defaults to the MQTT topic, so two handlers with the same topic clash on one map key.
        return topic().mqttTopic();
    }

    /**
     * 获取topic
     * @return MqttAutoBaseTopic
     */
    MqttAutoBaseTopic topic();

    /**
     * 解码
     * @param topic topic
     * @param message message
     * @return MqttSubscribeMq
     */
    MqttSubscribeMq decode(String topic, Buffer message);

    /**
     * 处理订阅
     * @param topic topic
     * @param message message
     */
    void handlePayload(String topic, Buffer message);
}
