package cn.galtanex.applet.mqtt.service;

import cn.galtanex.applet.mqtt.model.MqttMessageInfo;

/**
 * Two ways to publish: a prepared MqttMessageInfo with a result, or a topic plus an object.
 */
public interface MqttSendService {

    /**
     * send mqtt message
     * @param message MqttMessageInfo
     * @return boolean
     */
    boolean send(MqttMessageInfo message);

    /**
     * send mqtt message
     * @param topic topic
     * @param message message
     */
    void send(String topic, Object message);
}
