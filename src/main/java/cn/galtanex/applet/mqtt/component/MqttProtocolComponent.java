/*
 * Owns its own Vertx instance and one MqttVertxClient, and exposes the lifecycle create, start,
 * stop and destory, plus send. create builds the client config from MqttServerConfig with a newly
 * generated client id and the topics from MqttSubscribeFactory. start gives the client the
 * SubscribeService and deploys the verticle, blocking until deployment finishes. send passes a
 * message's topic, its follow-up subscribe topic and its payload to the client.
 */
package cn.galtanex.applet.mqtt.component;

import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.utils.SnowFlake;
import cn.galtanex.applet.mqtt.client.BaseMqttVertx;
import cn.galtanex.applet.mqtt.client.MqttVertxClient;
import cn.galtanex.applet.mqtt.factory.MqttSubscribeFactory;
import cn.galtanex.applet.mqtt.model.MqttConfigInfo;
import cn.galtanex.applet.mqtt.model.MqttMessageInfo;
import cn.galtanex.applet.mqtt.model.MqttServerConfig;
import cn.galtanex.applet.mqtt.service.SubscribeService;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mqtt 客户端
 *
 */
public class MqttProtocolComponent {

    private Vertx vertx;
    private BaseMqttVertx mqttVertx;
    private CountDownLatch countDownLatch;
    private String deployedId;

    private SubscribeService service;

    private static final Logger log = LoggerFactory.getLogger(MqttProtocolComponent.class);

    public void create(MqttServerConfig mqtt, SubscribeService service) {
        this.service = service;
        MqttConfigInfo config = new MqttConfigInfo();
        config.setClientId(SnowFlake.genId());
        config.setIp(mqtt.getIp());
        config.setPort(mqtt.getPort());
        config.setUserName(mqtt.getUsername());
        config.setPassword(mqtt.getPassword());

        List<String> subscribe = MqttSubscribeFactory.topics();
        // An empty topic list leaves subscribe unset, and mqttConnection treats null and empty
        // alike by subscribing nothing.
        if (CollectionUtils.isNotEmpty(subscribe)) {
            config.setSubscribe(subscribe);
        }

        vertx = Vertx.vertx();
        mqttVertx = new MqttVertxClient(config);
    }

    public void start() {
        mqttVertx.setMessageService(service);
        // Both callbacks count down, so await returns whether deployment succeeds or fails; on
        // failure deployedId stays null.
        countDownLatch = new CountDownLatch(1);
        Future<String> future = vertx.deployVerticle(mqttVertx);
        future.onSuccess(id -> {
            deployedId = id;
            countDownLatch.countDown();
        });
        future.onFailure(e -> {
            countDownLatch.countDown();
            log.error("\u542f\u52a8mqtt \u7ec4\u4ef6\u5931\u8d25\uff01", e);
        });

        try {
            // succeeded() only reads the state, and the actual wait comes from the latch.
            future.succeeded();
            countDownLatch.await();
        } catch (Exception e) {
            log.error("\u542f\u52a8mqtt \u5931\u8d25\uff01", e.getCause());
        }
    }

    public void stop() {
        log.info("stop report");
        try {
            // This disconnects the client directly, and Vert.x calls the verticle's stop again
            // during undeploy.
            mqttVertx.stop();
        } catch (Exception e) {
            throw new CavException("BIZ000100057", e);
        }
        // Undeploy finishes asynchronously, so stop returns before it completes, and a failure is
        // not logged.
        Future<Void> future = vertx.undeploy(deployedId);
        future.onSuccess(unused -> log.info("stop report component success"));
    }

    public void destory() {
        vertx.close();
    }

    public boolean send(MqttMessageInfo message) {
        String topic = message.getTopic();
        Object payload = message.getPayload();
        if (log.isDebugEnabled()) {
            log.debug("publish topic:{}, payload:{}", topic, payload);
        }
        // Returns the client's synchronous publish result, which is false when the publish did not
        // succeed within ten seconds.
        return mqttVertx.publish(topic, message.getSubscribeTopic(), payload);
    }

}
