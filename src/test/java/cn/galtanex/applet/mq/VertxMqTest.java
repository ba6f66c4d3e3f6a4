/*
 * Checks the in-process message queue: a producer publishes typed messages to a topic, and every
 * consumer registered on that topic receives them. A consumer on another topic receives nothing,
 * and a handler removed with cancel stops receiving. Sleeps give the asynchronous delivery time to
 * finish before the lists are checked.
 */
package cn.galtanex.applet.mq;

import cn.galtanex.applet.mq.handle.ConsumerHandler;
import cn.galtanex.applet.mq.vertx.handle.VertxMqConsumer;
import cn.galtanex.applet.mq.vertx.handle.VertxMqProducer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 进程内 MQ：发布给该主题的每个消费者，取消订阅后不再收到
 */
class VertxMqTest {

    record Msg(String text) {
    }

    @Test
    void publishReachesEveryConsumerUntilCancelled() throws Exception {
        VertxMqConsumer<Msg> consumer = new VertxMqConsumer<>(Msg.class);
        VertxMqProducer<Msg> producer = new VertxMqProducer<>(Msg.class);
        List<String> a = new CopyOnWriteArrayList<>();
        List<String> b = new CopyOnWriteArrayList<>();
        // Kept in a variable because cancel takes the same handler instance that was registered.
        ConsumerHandler<Msg> ha = m -> a.add(m.text());
        consumer.consume("mq.test", ha);
        consumer.consume(() -> "mq.test", m -> b.add(m.text()));
        consumer.consume("mq.other", m -> b.add("other"));

        producer.publish("mq.test", new Msg("1"));
        Thread.sleep(500);
        consumer.cancel(ha);
        producer.publish(() -> "mq.test", new Msg("2"));
        Thread.sleep(500);

        assertEquals(List.of("1"), a);
        assertEquals(List.of("1", "2"), b);
    }
}
