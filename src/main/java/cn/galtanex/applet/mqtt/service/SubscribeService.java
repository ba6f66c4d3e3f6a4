package cn.galtanex.applet.mqtt.service;

import io.vertx.core.buffer.Buffer;

import java.util.Map;

/**
 * Entry point for received MQTT messages; the headers carry the topic under "topic".
 */
public interface SubscribeService {

    /**
     * MQTT消息接收, 业务方可实现该接口，处理MQTT消息
     * @param headers MQTT 头
     * @param payload 指令
     */
    void onReceive(Map<String, Object> headers, Buffer payload);
}
