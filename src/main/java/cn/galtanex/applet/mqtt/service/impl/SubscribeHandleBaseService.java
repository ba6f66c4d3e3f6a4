/*
 * Base for subscription handlers. Each subclass supplies topic() and decode(), and handlePayload
 * decodes the payload and republishes the result on the MQ topic named by the handler's topic
 * definition. It uses the producer bean from MqttMqConfig, so MqttSubscribeConsumer receives the
 * result.
 */
package cn.galtanex.applet.mqtt.service.impl;

import cn.galtanex.applet.mq.mq.MqProducer;
import cn.galtanex.applet.mqtt.context.MqttContext;
import cn.galtanex.applet.mqtt.joint.MqttAutoBaseTopic;
import cn.galtanex.applet.mqtt.model.MqttSubscribeMq;
import cn.galtanex.applet.mqtt.service.SubscribeHandleService;

import io.vertx.core.buffer.Buffer;

import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;

/**
 * 订阅处理基类：解码后转发到 mq
 */
public abstract class SubscribeHandleBaseService implements SubscribeHandleService {

    private static final Logger log = LoggerFactory.getLogger(SubscribeHandleBaseService.class);

    @Resource(name = MqttContext.PRODUCER_NAME)
    private MqProducer<MqttSubscribeMq> mqttMqProducer;

    /**
     * All exceptions are caught and logged, so a failing decode or publish never propagates out of
     * the async call.
     */
    @Async
    @Override
    public void handlePayload(String topic, Buffer message) {
        try {
            MqttAutoBaseTopic mt = this.topic();
            MqttSubscribeMq mq = this.decode(topic, message);
            // Messages are silently dropped when decode yields nothing or the topic definition has
            // no MQ topic to forward to.
            if (mq == null || mt.mqTopic() == null) {
                return;
            }
            if (log.isDebugEnabled()) {
                log.debug("订阅消息转发 mqtt topic:{}, mq topic：{}, 指令为：{}",
                        topic, mt.mqttTopic(), mq.getPayload());
            }
            // Publishes to mt.mqTopic(), the same BaseTopicType that MqttSubscribeConsumer.type()
            // returns for the default topic.
            mqttMqProducer.publish(mt.mqTopic(), mq);
        } catch (Exception e) {
            log.error("订阅处理消息异常！", e);
        }
    }
}
