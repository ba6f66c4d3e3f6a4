/*
 * Registers a subscription handler for the single default topic from TopicFactory; its key() is
 * that topic's mqttTopic(). It turns raw payload bytes into a String before the base class
 * forwards them to the MQ.
 */
package cn.galtanex.applet.mqtt.subscribe;

import cn.galtanex.applet.mqtt.joint.MqttAutoBaseTopic;
import cn.galtanex.applet.mqtt.model.MqttSubscribeMq;
import cn.galtanex.applet.mqtt.service.impl.SubscribeHandleBaseService;

import io.vertx.core.buffer.Buffer;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Hex;
import org.springframework.stereotype.Service;

/**
 * 默认的实现类
 */
@Service
public class DefaultSubscribeHandleServiceImpl extends SubscribeHandleBaseService {

    @Override
    public MqttAutoBaseTopic topic() {
        return TopicFactory.getInstance();
    }

    @Override
    public MqttSubscribeMq decode(String topic, Buffer message) {
        String payload;
        // decodeType 1 means default-charset text; any other value gives lowercase hex, for
        // example bytes 0x0A 0xFF become "0aff".
        if (topic().decodeType() == 1) {
            payload = new String(message.getBytes(), Charset.defaultCharset());
        } else {
            payload = Hex.encodeHexString(message.getBytes());
        }
        return new MqttSubscribeMq(topic, payload);
    }
}
