/*
 * Entry point for every inbound MQTT message. It reads the concrete topic from the headers, asks
 * MqttSubscribeFactory for the handler whose pattern matches, and passes the raw payload on. It
 * runs under @Async, so handling happens off the receiving thread.
 */
package cn.galtanex.applet.mqtt.service.impl;

import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.mqtt.factory.MqttSubscribeFactory;
import cn.galtanex.applet.mqtt.service.SubscribeHandleService;
import cn.galtanex.applet.mqtt.service.SubscribeService;

import io.vertx.core.buffer.Buffer;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class MqttSubscribeServiceImpl implements SubscribeService {

    private static final Logger log = LoggerFactory.getLogger(MqttSubscribeServiceImpl.class);

    @Override
    @Async
    public void onReceive(Map<String, Object> headers, Buffer payload) {
        // 根据topic分发消息
        String topic = MapUtils.getString(headers, "topic");
        // A missing "topic" header gives null here, which goes straight into the pattern lookup.
        SubscribeHandleService service = MqttSubscribeFactory.handleService(topic);
        if (service == null) {
            log.error("没有找到对应的订阅主题实现：{}", topic);
            return;
        }
        // The guard skips JSON-serialising the headers when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("接受到的指令 topic为{}, 消息为:{}", JsonUtil.toJson(headers), payload);
        }
        service.handlePayload(topic, payload);
    }
}
