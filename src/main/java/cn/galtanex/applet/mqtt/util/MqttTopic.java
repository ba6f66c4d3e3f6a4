/*
 * Matches MQTT topic names against subscription filters, one slash-separated level at a time.
 */
package cn.galtanex.applet.mqtt.util;

/**
 * mqtt topic 匹配
 */
public class MqttTopic {

    private MqttTopic() {
    }

    /**
     * topic 是否符合订阅过滤器，支持 + 单层与 # 多层通配；topicName 中的通配符按普通字符比较
     *
     * @param topicFilter 订阅过滤器
     * @param topicName   topic
     * @return 是否匹配
     */
    public static boolean isMatched(String topicFilter, String topicName) {
        if (topicFilter == null || topicName == null) {
            return false;
        }
        // A limit of -1 keeps empty trailing levels: "a/b/" becomes a, b and an empty level, so it
        // does not match the filter "a/b".
        String[] filter = topicFilter.split("/", -1);
        String[] name = topicName.split("/", -1);
        for (int i = 0; i < filter.length; i++) {
            if ("#".equals(filter[i])) {
                // The # accepts the rest of the name, including nothing, so "dev/#" matches "dev"
                // as well as "dev/1/up".
                return true;
            }
            if (i >= name.length || !("+".equals(filter[i]) || filter[i].equals(name[i]))) {
                return false;
            }
        }
        // The level counts must be equal: "dev/+" against "dev/42/up" passes both filter levels
        // but returns false.
        return filter.length == name.length;
    }
}
