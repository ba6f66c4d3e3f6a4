/*
 * Owns the MQTT protocol component. init creates and starts it with the subscribe service as its
 * inbound callback, and both send methods publish through it.
 */
package cn.galtanex.applet.mqtt.service.impl;

import cn.galtanex.applet.mqtt.component.MqttProtocolComponent;
import cn.galtanex.applet.mqtt.model.MqttMessageInfo;
import cn.galtanex.applet.mqtt.model.MqttServerConfig;
import cn.galtanex.applet.mqtt.service.MqttSendCaseService;
import cn.galtanex.applet.mqtt.service.SubscribeService;

import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MqttSendServiceImpl implements MqttSendCaseService {

    @Resource
    private SubscribeService mqttSubscribeService;

    /**
     * Stays null when init is skipped or the config is disabled, which is why send checks it.
     */
    private MqttProtocolComponent component;

    private static final Logger log = LoggerFactory.getLogger(MqttSendServiceImpl.class);

    @Override
    public void init(MqttServerConfig config) {
        if (config.isDisable()) {
            log.info("不启动mqtt ");
            return;
        }
        // Creation must come before start, and mqttSubscribeService is passed in so inbound
        // messages reach MqttSubscribeServiceImpl.onReceive.
        component = new MqttProtocolComponent();
        component.create(config, mqttSubscribeService);
        component.start();
        log.info("启动 vertx report ..... ");
    }

    @Override
    public void stop() {
        component.stop();
    }

    @Override
    public boolean send(MqttMessageInfo message) {
        // Returns false without sending when the component was never created, for example after a
        // disabled config.
        return component != null && component.send(message);
    }

    @Override
    public void send(String topic, Object message) {
        log.info("发布指令消息，{} {}", topic, message);
        // Wraps topic and message in MqttMessageInfo and delegates; the boolean result of the send
        // is discarded.
        send(new MqttMessageInfo(topic, message));
    }
}
