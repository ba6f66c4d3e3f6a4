/*
 * Send service with a lifecycle: init with a config before sending, then stop when done.
 */
package cn.galtanex.applet.mqtt.service;

import cn.galtanex.applet.mqtt.model.MqttServerConfig;

public interface MqttSendCaseService extends MqttSendService {
    /**
     * 初始化MQTT配置
     * @param config 配置
     */
    void init(MqttServerConfig config);

    /**
     * 停止mqtt连接
     */
    void stop();
}
