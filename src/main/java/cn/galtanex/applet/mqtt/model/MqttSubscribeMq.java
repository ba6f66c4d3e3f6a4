package cn.galtanex.applet.mqtt.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 订阅到的 mqtt 消息，解码后经 mq 转发
 */
@Data
@AllArgsConstructor
public class MqttSubscribeMq {

    /** mqtt topic */
    private String topic;

    /** 解码后的消息 */
    private String payload;
}
