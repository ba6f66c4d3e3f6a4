/*
 * Bean names that link MqttMqConfig's beans to their @Resource injection points.
 */
package cn.galtanex.applet.mqtt.context;

public interface MqttContext {
    String PRODUCER_NAME = "mqttMqProducer";
    String CONSUMER_NAME = "mqttMqConsumer";
}
