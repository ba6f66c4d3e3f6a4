/*
 * Vert.x MQTT client verticle that connects using MqttConfigInfo settings, subscribes to the
 * configured topics once connected, publishes messages synchronously, and forwards each received
 * message with its topic in a header map to the SubscribeService. start builds the options,
 * installs the client through setClient (which registers the handlers) and then calls
 * mqttConnection. TOPIC_MAP records topics whose subscribe the broker confirmed, and subscribe and
 * unsubscribe check it through MqttTopic.isMatched.
 */
package cn.galtanex.applet.mqtt.client;

import cn.galtanex.applet.common.utils.SnowFlake;
import cn.galtanex.applet.mqtt.model.MqttConfigInfo;
import cn.galtanex.applet.mqtt.util.MqttTopic;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Future;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.net.PemKeyCertOptions;
import io.vertx.mqtt.MqttClient;
import io.vertx.mqtt.MqttClientOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mqtt 代理客户端
 *
 */
public class MqttVertxClient extends BaseMqttVertx {

    /**
     * Generated once per instance by SnowFlake and used only in log lines; the broker client id
     * comes from config instead.
     */
    private final String id;

    private MqttClient client;

    private static final Logger log = LoggerFactory.getLogger(MqttVertxClient.class);

    /**
     * 云平台订阅的topic Map，保存已经订阅的topic
     */
    private final Map<String, String> TOPIC_MAP = new HashMap<>(1024);

    public MqttVertxClient(MqttConfigInfo config) {
        super(config);
        id = SnowFlake.genId();
    }

    @Override
    public void start() throws Exception {
        MqttClientOptions options = new MqttClientOptions();
        // SSL is set up only when enabled, and the key and cert are given as PEM file paths from
        // the config.
        if (config.isSsl()) {
            options.setSsl(config.isSsl())
                    .setKeyCertOptions(new PemKeyCertOptions()
                            .addKeyPath(config.getSslKey())
                            .addCertPath(config.getSslCert())
                    );
        }
        options.setClientId(config.getClientId());
        // Credentials are sent only when a non-blank user name is configured.
        if (StringUtils.isNotBlank(config.getUserName())) {
            options.setUsername(config.getUserName());
            options.setPassword(config.getPassword());
        }
        // 自动保持心跳
        options.setAutoKeepAlive(true);
        // 重连接此服务器次数
        options.setReconnectAttempts(30);

        // setClient must run before mqttConnection so the close and publish handlers are in place
        // before any message can arrive.
        MqttClient client = MqttClient.create(vertx, options);
        // mqtt 连接
        this.setClient(client);
        this.mqttConnection();
    }

    @Override
    public void stop() {
        // 主动关闭mqtt连接
        client.disconnect();
    }

    @Override
    protected boolean publishMessage(String topic, String subscribeTopic, Buffer payload) {
        // flag only feeds the debug log; the return value comes from future.succeeded().
        AtomicBoolean flag = new AtomicBoolean(false);
        // The message is published at QoS 0, not marked duplicate and not retained; the follow-up
        // subscribe runs only in the success handler.
        Future<Integer> future = client.publish(topic, payload, MqttQoS.AT_MOST_ONCE, false, false)
                .onComplete(s -> {
                    // 发布消息后，有指定主题的订阅
                    if (StringUtils.isNotBlank(subscribeTopic)) {
                        this.subscribe(subscribeTopic, MqttQoS.AT_MOST_ONCE.value());
                    }
                    flag.set(true);
                    if (log.isDebugEnabled()) {
                        log.debug("\u53d1\u5e03\u6d88\u606f\u6210\u529f, {}\uff0c{}", s, flag.get());
                    }
                },
                f -> log.error("===>\u5ba2\u6237\u7aef\u53d1\u5e03\u6d88\u606f\u5931\u8d25: ", f.getCause()));
        // 等待发布完成后再返回结果
        try {
            // Blocks the calling thread for up to ten seconds; a timeout or interrupt is
            // swallowed, so a publish that has not finished by then returns false.
            future.await(10, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
        return future.succeeded();
    }

    public void setClient(MqttClient client) {
        // 断开旧的mqtt连接
        if (this.client != null && this.client != client) {
            try {
                this.client.disconnect();
            } catch (Exception ignored) {
            }
        }

        this.client = client;
        // messageService is read each time a message arrives, so it must be set before the
        // connection delivers anything; each message gets a new header map holding only its topic.
        client.closeHandler(v -> log.debug("\u5173\u95edmqtt \u5ba2\u6237\u7aef [{}] closed", id))
                .publishHandler(msg -> {
                    if (log.isDebugEnabled()) {
                        log.debug("\u5ba2\u6237\u7aef\u63a5\u6536\u5230\u7684\u8ba2\u9605\u6d88\u606f topic [{}] with QoS [{}]", msg.topicName(), msg.qosLevel().value());
                    }
                    Map<String, Object> header = new HashMap<>(16);
                    String topic = msg.topicName();
                    header.put("topic", topic);
                    messageService.onReceive(header, msg.payload());
                });
    }

    public void unsubscribe(String topics) {
        // Only a topic matched by a recorded entry is unsubscribed, and the exact topic string is
        // removed from the map once the broker confirms.
        if (contains(topics)) {
            client.unsubscribe(topics)
                    .onComplete(s -> TOPIC_MAP.remove(topics),
                    f -> log.error("\u53d6\u6d88mqtt\u8ba2\u9605 topic {} \u5931\u8d25\uff01", topics, f.getCause()));
        }
    }

    public void subscribe(String topics, int qos) {
        // 防止重复订阅
        if (!contains(topics)) {
            client.subscribe(topics, qos)
                    .onComplete(s -> {
                                TOPIC_MAP.put(topics, topics);
                                log.info("\u8ba2\u9605mqtt \u6210\u529f {}, {}", topics, s);
                            },
                            f -> log.error("\u8ba2\u9605mqtt \u5931\u8d25 , {}", topics, f.getCause()));
        }
    }

    private boolean contains(String key) {
        // Returns true as soon as MqttTopic.isMatched accepts any recorded key against the given
        // topic; an empty map yields false.
        if (MapUtils.isNotEmpty(TOPIC_MAP)) {
            for (Map.Entry<String, String> e : TOPIC_MAP.entrySet()) {
                if (MqttTopic.isMatched(e.getKey(), key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 连接mqtt服务器，并开启订阅topic
     */
    public void mqttConnection() {
        // On success, each configured topic is subscribed at QoS 0 through subscribe; a failed
        // connect is only logged and nothing here retries it.
        this.client.connect(config.getPort(), config.getIp())
                .onComplete(s -> {
                            log.debug("\u94fe\u63a5mqtt [{}] \u6210\u529f", id);
                            List<String> topics = config.getSubscribe();
                            if (CollectionUtils.isNotEmpty(topics)) {
                                for (String topic : topics) {
                                    log.info("\u521d\u59cb\u5316\u8ba2\u9605 topic {}", topic);
                                    this.subscribe(topic, MqttQoS.AT_MOST_ONCE.value());
                                }
                            }
                        },
                        f -> log.error("\u94fe\u63a5mqtt [{} {}:{}] \u5931\u8d25",
                                config.getClientId(), config.getIp(), config.getPort(), f.getCause()));

        // From here on, client-level errors are only logged.
        this.client.exceptionHandler( e-> log.error("\u94fe\u63a5mqtt \u5f02\u5e38 : ", e));
    }
}
