package cn.galtanex.applet.mqtt.joint;

import cn.galtanex.applet.mq.joint.BaseTopicType;

/**
 * 每一个版本的topic 都要实现当前接口
 */
public interface MqttAutoBaseTopic {

    /**
     * 获取到mq Topic
     * @return topic
     */
    BaseTopicType mqTopic();

    /**
     * mqtt监听topic
     * @return topic
     */
    String mqttTopic();

    /**
     * payload 解码
     * @return 1:默认字符集文本; 其他:hex
     */
    int decodeType();

    /**
     * 定义当前topic的 实例名称，供{@link cn.galtanex.applet.mqtt.subscribe.TopicFactory} 获取实例
     * @return 实例名
     */
    default String defaultTopicName() {
        // TopicFactory keeps the enum constant whose name() equals this value, so an implementing
        // enum needs a constant named DEFAULT_TOPIC unless it overrides this.
        return "DEFAULT_TOPIC";
    }
}
