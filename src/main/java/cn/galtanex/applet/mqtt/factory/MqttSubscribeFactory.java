/*
 * Finds the subscription handler for an incoming MQTT topic. It keeps handler beans in a static
 * map keyed by SubscribeHandleService.key(), which by default is the handler topic's mqttTopic()
 * pattern. Then it picks the first stored pattern that MqttTopic.isMatched accepts for the
 * concrete topic.
 */
package cn.galtanex.applet.mqtt.factory;

import cn.galtanex.applet.common.utils.SpringUtil;
import cn.galtanex.applet.mqtt.service.SubscribeHandleService;
import cn.galtanex.applet.mqtt.util.MqttTopic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class MqttSubscribeFactory {

    private static final Map<String, SubscribeHandleService> HANDLE_MAP = new HashMap<>(16);

    public static List<String> topics() {
        // Fills the map only while it is empty, so it is populated on first use rather than at
        // class load.
        if (MapUtils.isEmpty(HANDLE_MAP)) {
            SpringUtil.beanOfType("", SubscribeHandleService.class, HANDLE_MAP, SubscribeHandleService::key);
        }
        List<String> list = new ArrayList<>();
        // Only keys are returned; HashMap gives no fixed order, so the candidate order seen by
        // handleService is unspecified.
        HANDLE_MAP.forEach((k, v) -> list.add(k));
        return list;
    }

    public static SubscribeHandleService handleService(String topic) {
        String subscribeTopic = null;
        // The loop breaks on the first match, so if two stored patterns both match a topic, which
        // handler wins depends on HashMap iteration order.
        for (String t : topics()) {
            if (MqttTopic.isMatched(t, topic)) {
                subscribeTopic = t;
                break;
            }
        }
        if(subscribeTopic != null) {
            return SpringUtil.beanOfType(
                    subscribeTopic,
                    SubscribeHandleService.class,
                    HANDLE_MAP,
                    SubscribeHandleService::key);
        }
        // Callers must handle null: MqttSubscribeServiceImpl logs an error and drops the message.
        return null;
    }
}
