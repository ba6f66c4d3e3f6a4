package cn.galtanex.applet.mqtt.service;

import cn.galtanex.applet.mqtt.model.MqttServerConfig;
import cn.galtanex.applet.mqtt.model.MqttSubscribeMq;
import cn.galtanex.applet.mqtt.subscribe.EventMqttDataParams;

/**
 * If convertParams returns null or a null type, MqttSubscribeConsumer logs the message and drops
 * it. Its exceptions are caught there too.
 */
public interface InitializationMqttService {

    /**
     * 初始化 mqtt 配置
     * @return MqttServerConfig
     */
    MqttServerConfig initConfig();

    /**
     * 参数转换处理
     * @param mqttMq 指令参数
     * @return EventMqttDataParams<?>
     * @throws Exception Exception
     */
    EventMqttDataParams<?> convertParams(MqttSubscribeMq mqttMq) throws Exception;
}
