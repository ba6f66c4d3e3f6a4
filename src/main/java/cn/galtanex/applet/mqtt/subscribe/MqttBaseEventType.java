/*
 * Marker for the event-type keys that strategies return from type().
 */
package cn.galtanex.applet.mqtt.subscribe;

public interface MqttBaseEventType {

}
