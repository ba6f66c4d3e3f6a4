/*
 * Spring component that sends a command through MqttSendService on an async thread and retries it
 * with Spring Retry while SendRetryService reports the operation as failed. Each attempt sends and
 * then checks retryService.fail(optId); true throws RetrySendException, which allows up to five
 * attempts in total, five seconds apart. After the last attempt fails, recover logs the command
 * and hands optId to retryService.recover.
 */
package cn.galtanex.applet.mqtt.component;

import cn.galtanex.applet.mqtt.exception.RetrySendException;
import cn.galtanex.applet.mqtt.service.MqttSendService;
import cn.galtanex.applet.mqtt.service.SendRetryService;

import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Recover;
import org.springframework.retry.annotation.Retryable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class SendWithRetry {

    @Resource
    private MqttSendService mqttSendService;

    private static final Logger log = LoggerFactory.getLogger(SendWithRetry.class);

    @Async
    @Retryable(retryFor = RetrySendException.class, maxAttempts = 5, backoff = @Backoff(delay = 5000L))
    public void retrySend(String optId, String topic, Object issueOrder, SendRetryService retryService) {
        mqttSendService.send(topic, issueOrder);
        // 发送未成功时抛出异常触发重试
        if (retryService.fail(optId)) {
            throw new RetrySendException();
        }
    }

    @Recover
    public void recover(Exception e, String optId, String topic, Object issueOrder, SendRetryService retryService) {
        log.info("\u53d1\u9001\u6307\u4ee4\u5931\u8d25 topic {} .\u65e5\u5fd7id{}\uff0c\u6307\u4ee4\u4e3a\uff1a{}", topic, optId, issueOrder);
        // 重试次数用完后的处理
        retryService.recover(optId);
    }
}
