/*
 * Handles report events. type() returns REPORT, and eventHandle logs the topic and data, then
 * pushes the data to every websocket connection under the WEB_SOCKET topic.
 */
package cn.galtanex.applet.mqtt.subscribe.strategy;

import cn.galtanex.applet.mqtt.subscribe.AbstractEventStrategy;
import cn.galtanex.applet.mqtt.subscribe.EventMqttDataParams;
import cn.galtanex.applet.mqtt.subscribe.MqttBaseEventType;
import cn.galtanex.applet.mqtt.subscribe.MqttEventType;
import cn.galtanex.applet.ws.comnon.WsTopicType;
import cn.galtanex.applet.ws.handler.WebsocketPublish;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 设备上报数据：推送给 websocket 连接
 */
@Service
public class ReportEventStrategy extends AbstractEventStrategy<JsonNode> {

    @Resource
    private WebsocketPublish websocketPublish;

    private static final Logger log = LoggerFactory.getLogger(ReportEventStrategy.class);

    @Override
    public MqttBaseEventType type() {
        return MqttEventType.REPORT;
    }

    @Override
    public void eventHandle(EventMqttDataParams<JsonNode> params) {
        log.info("设备上报 topic: {}, 数据: {}", params.getTopic(), params.getData());
        // Data is null when the payload had no "data" member, as in the default convertParams.
        // Such a report is logged but nothing is pushed.
        if (params.getData() != null) {
            websocketPublish.pushAll(WsTopicType.WEB_SOCKET, params.getData());
        }
    }
}
