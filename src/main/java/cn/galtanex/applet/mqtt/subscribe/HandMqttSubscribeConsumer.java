/*
 * Consumes MQTT subscription messages from a queue and dispatches each one to an event strategy.
 * Each message is converted into event parameters by the initialization service, a strategy bean
 * is chosen by the parameters' event type, payload and topic are filled in, and the strategy
 * handles the result. Strategy lookups share one static map across all instances. Any exception is
 * logged and swallowed, so it is never rethrown to the consumer.
 */
package cn.galtanex.applet.mqtt.subscribe;

import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.common.utils.SpringUtil;
import cn.galtanex.applet.mq.handle.ConsumerAutoHandler;
import cn.galtanex.applet.mq.joint.BaseTopicType;
import cn.galtanex.applet.mq.mq.MqConsumer;
import cn.galtanex.applet.mqtt.model.MqttSubscribeMq;
import cn.galtanex.applet.mqtt.service.InitializationMqttService;

import jakarta.annotation.Resource;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class HandMqttSubscribeConsumer implements ConsumerAutoHandler<MqttSubscribeMq> {

    @Resource(name = "mqttMqConsumer")
    private MqConsumer<MqttSubscribeMq> mqttMqConsumer;
    @Resource
    private InitializationMqttService initializationMqttService;

    /**
     * Lookup cache passed to SpringUtil.beanOfType, keyed by each strategy's type().
     */
    private static final Map<MqttBaseEventType, AbstractEventStrategy<?>> STRATEGY_MAP = new HashMap<>(16);

    private static final Logger log = LoggerFactory.getLogger(HandMqttSubscribeConsumer.class);

    public MqConsumer<MqttSubscribeMq> consumer() {
        return mqttMqConsumer;
    }

    public BaseTopicType type() {
        return TopicFactory.getInstance().mqTopic();
    }

    @Override
    public void handler(MqttSubscribeMq msg) {
        String payload = msg.getPayload();
        try {
            // 1、组装数据
            EventMqttDataParams<?> params = initializationMqttService.convertParams(msg);
            // Checks the raw message payload, not the converted one; a null params would throw
            // here and land in the catch.
            if(payload == null || params.getType() == null) {
                log.error("返回mqtt处理数据错误！");
                return;
            }
            // 2、获取指令处理
            AbstractEventStrategy<?> strategy = SpringUtil.beanOfType(params.getType(), AbstractEventStrategy.class, STRATEGY_MAP, AbstractEventStrategy::type);
            if (strategy == null) {
                log.error("未知的数据类型：{}", payload);
                return;
            }
            // The converter's payload wins; the raw payload is used only when that one is null,
            // empty or whitespace.
            if(StringUtils.isBlank(params.getPayload())) {
                params.setPayload(payload);
            }
            params.setTopic(msg.getTopic());
            // 3、实现回调函数
            strategy.eventHandle(PojoUtil.cast(params));
        } catch (Exception e) {
            // Logs only the exception message, without the stack trace.
            log.error("HandMqttSubscribeConsumer 指令{} ERROR  {}", payload, e.getMessage());
        }
    }
}
