/*
 * Resolves, once per JVM, the single topic definition used by default handlers and consumers. It
 * scans MqttAutoBaseTopic implementations under cn.galtanex.applet, keeps only enums, and selects
 * the constant whose name equals its defaultTopicName() ("DEFAULT_TOPIC" unless overridden).
 */
package cn.galtanex.applet.mqtt.subscribe;

import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.mqtt.joint.MqttAutoBaseTopic;

import java.util.List;

import org.apache.commons.lang3.Strings;

/**
 * 扫描 MqttAutoBaseTopic 的枚举实现，取名称与默认实例名相同的常量
 */
public class TopicFactory {

    private static MqttAutoBaseTopic TOPIC;

    public static synchronized MqttAutoBaseTopic getInstance() {
        if (TOPIC == null) {
            List<Class<MqttAutoBaseTopic>> list = PojoUtil.subClasses(MqttAutoBaseTopic.class, "cn.galtanex.applet");
            MqttAutoBaseTopic topic = null;
            for (Class<MqttAutoBaseTopic> clazz : list) {
                if (clazz.isEnum()) {
                    for (MqttAutoBaseTopic e : clazz.getEnumConstants()) {
                        // Strings.CS compares case-sensitively; the loop does not break, so with
                        // several matching constants the last one scanned wins.
                        if ((e instanceof Enum<?> en) && Strings.CS.equals(e.defaultTopicName(), en.name())) {
                            topic = e;
                        }
                    }
                }
            }
            // TOPIC stays null on failure, so every later call rescans and throws again.
            if (topic == null) {
                throw new CavException("请现实MqttAutoBaseTopic接口，并定义默认值！");
            }
            TOPIC = topic;
        }
        return TOPIC;
    }
}
