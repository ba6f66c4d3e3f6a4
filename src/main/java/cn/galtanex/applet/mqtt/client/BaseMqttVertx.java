/*
 * Abstract Vert.x verticle that holds an MQTT config and turns any outgoing message into a Buffer
 * before passing it to a subclass's publishMessage. Byte arrays are wrapped directly and every
 * other object goes through toString. The SubscribeService set by setMessageService is stored for
 * subclasses to receive incoming messages.
 */
package cn.galtanex.applet.mqtt.client;

import cn.galtanex.applet.mqtt.model.MqttConfigInfo;
import cn.galtanex.applet.mqtt.service.SubscribeService;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.buffer.Buffer;

/**
 * mqtt 代理客户端 父类
 *
 */
public abstract class BaseMqttVertx extends AbstractVerticle {
    protected final MqttConfigInfo config;

    protected SubscribeService messageService;

    public BaseMqttVertx(MqttConfigInfo config) {
        this.config = config;
    }

    /**
     * 发送mqtt消息
     *
     * @param topic 主题
     * @param subscribeTopic 发布后需要订阅的主题
     * @param payload 实际消息
     * @return 是否成功
     */
    protected abstract boolean publishMessage(String topic, String subscribeTopic, Buffer payload);

    public boolean publish(String topic, String subscribeTopic, Object msg) {
        Buffer payload;
        // A null msg fails the instanceof test and then throws NullPointerException at toString.
        if (msg instanceof byte[] m) {
            payload = Buffer.buffer(m);
        } else {
            payload = Buffer.buffer(msg.toString());
        }
        return publishMessage(topic, subscribeTopic, payload);
    }

    public void setMessageService(SubscribeService messageService) {
        this.messageService = messageService;
    }
}
