/*
 * Consumes envelopes from the WEB_SOCKET topic with the websocket consumer. Each envelope is
 * republished through the websocket producer to one topic per entry in its types list, named "ws."
 * plus the type code. Each websocket connection subscribes to the topic for its own type.
 */
package cn.galtanex.applet.ws.handler;

import cn.galtanex.applet.mq.handle.ConsumerAutoHandler;
import cn.galtanex.applet.mq.joint.BaseTopicType;
import cn.galtanex.applet.mq.mq.MqConsumer;
import cn.galtanex.applet.mq.mq.MqProducer;
import cn.galtanex.applet.ws.comnon.WsConstants;
import cn.galtanex.applet.ws.comnon.WsTopicType;
import cn.galtanex.applet.ws.model.WebSocketData;

import jakarta.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * ws 转发给指定的用户
 */
@Component
public class WsForwardHandler implements ConsumerAutoHandler<WebSocketData> {

    @Resource(name = WsConstants.PRODUCER_NAME)
    private MqProducer<WebSocketData> socketProducer;

    @Resource(name = WsConstants.CONSUMER_NAME)
    private MqConsumer<WebSocketData> socketConsumer;

    @Override
    public MqConsumer<WebSocketData> consumer() {
        return socketConsumer;
    }

    @Override
    public void handler(WebSocketData msg) {
        // Null messages and messages without types are dropped. A message listing types "a" and
        // "b" is published twice, to "ws.a" and "ws.b".
        if (msg != null && CollectionUtils.isNotEmpty(msg.getTypes())) {
            for (String type : msg.getTypes()) {
                this.socketProducer.publish(WsConstants.TOPIC_PREFIX + type, msg);
            }
        }
    }

    @Override
    public BaseTopicType type() {
        return WsTopicType.WEB_SOCKET;
    }
}
