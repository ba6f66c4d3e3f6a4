package cn.galtanex.applet.mq.joint;

/**
 * topic
 */
public interface BaseTopicType {

    /**
     * topic
     *
     * @return topic
     */
    String topic();
}
