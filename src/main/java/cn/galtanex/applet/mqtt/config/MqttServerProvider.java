/*
 * At framework start-up, this builds the MQTT server config and hands it to the send service. That
 * step opens the connection unless the config is disabled.
 */
package cn.galtanex.applet.mqtt.config;

import cn.galtanex.applet.common.service.FrameworkInitRunService;
import cn.galtanex.applet.mqtt.model.MqttServerConfig;
import cn.galtanex.applet.mqtt.service.InitializationMqttService;
import cn.galtanex.applet.mqtt.service.MqttSendCaseService;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 启动时加载 mqtt 配置并初始化连接
 */
@Component
public class MqttServerProvider implements FrameworkInitRunService {

    @Resource
    private MqttSendCaseService mqttSendCaseService;
    @Resource
    private InitializationMqttService initializationMqttService;

    /**
     * Config must be built before init, since init reads it to decide whether to create and start
     * the protocol component.
     */
    public void initInfo() {
        MqttServerConfig config = initializationMqttService.initConfig();
        mqttSendCaseService.init(config);
    }
}
