/*
 * Reads the MQTT server settings from the app.mqtt properties and turns each received message's
 * JSON payload into event parameters with a known event type and the raw data node. The
 * ConditionalOnSingleCandidate condition ties the bean to Spring seeing a single
 * InitializationMqttService candidate.
 */
package cn.galtanex.applet.mqtt.service.impl;

import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.mqtt.model.MqttServerConfig;
import cn.galtanex.applet.mqtt.model.MqttSubscribeMq;
import cn.galtanex.applet.mqtt.service.InitializationMqttService;
import cn.galtanex.applet.mqtt.subscribe.EventMqttDataParams;
import cn.galtanex.applet.mqtt.subscribe.MqttEventType;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 默认的 mqtt 初始化：服务器配置取自 app.mqtt，消息为 json {"type": 事件类型, "data": 数据}
 */
@Service
@ConditionalOnSingleCandidate(InitializationMqttService.class)
public class DefaultInitializationMqttServiceImpl implements InitializationMqttService {

    @Resource
    private Environment environment;

    @Override
    public MqttServerConfig initConfig() {
        // If app.mqtt is absent, the result is a new config with field defaults: disable false,
        // port 0 and null strings.
        return Binder.get(environment).bind("app.mqtt", MqttServerConfig.class).orElseGet(MqttServerConfig::new);
    }

    @Override
    public EventMqttDataParams<?> convertParams(MqttSubscribeMq mqttMq) throws Exception {
        JsonNode node = JsonUtil.toNode(mqttMq.getPayload());
        if (node == null) {
            // An unparsable payload yields null, so there are no parameters to dispatch.
            return null;
        }
        EventMqttDataParams<JsonNode> params = new EventMqttDataParams<>();
        // path never returns null; a missing type reads as empty text, and of() returns null for
        // unknown codes. For example, {"type":"report","data":{...}} gives REPORT, while
        // {"type":"x"} gives a null type.
        params.setType(MqttEventType.of(node.path("type").asText()));
        // get gives null when there is no data member. Topic and payload are not set here.
        params.setData(node.get("data"));
        return params;
    }
}
