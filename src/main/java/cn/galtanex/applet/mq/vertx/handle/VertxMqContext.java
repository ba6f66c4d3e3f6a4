/*
 * Owns the single Vertx instance behind the in-process MQ, created the first time the class is
 * used, and hands its event bus to producers and consumers. Before returning the bus it registers
 * a default codec once per message class. That codec passes objects by reference, so message
 * classes never need serialization.
 */
package cn.galtanex.applet.mq.vertx.handle;

import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.EventBus;
import io.vertx.core.eventbus.MessageCodec;

import java.util.HashSet;
import java.util.Set;

/**
 * 进程内 MQ 共用的 vert.x 事件总线：所有生产者与消费者使用同一个 Vertx，每个消息类注册一次本地编解码器
 */
final class VertxMqContext {

    private static final Vertx VERTX = Vertx.vertx();

    private static final Set<Class<?>> CODECS = new HashSet<>();

    private VertxMqContext() {
    }

    /**
     * 获取事件总线，并为消息类注册本地编解码器（对象原样传递，仅限本进程）
     *
     * @param cls 消息类型
     * @return EventBus
     */
    static synchronized <T> EventBus eventBus(Class<T> cls) {
        EventBus bus = VERTX.eventBus();
        // Set.add returns false for a class already seen, and the synchronized method makes this
        // check and the registration one atomic step across threads.
        if (CODECS.add(cls)) {
            bus.registerDefaultCodec(cls, new MessageCodec<T, T>() {
                @Override
                public void encodeToWire(Buffer buffer, T t) {
                    // Messages never leave the process, so the wire methods are reached only if a
                    // message would have to be sent over the network.
                    throw new UnsupportedOperationException("仅支持本地消息");
                }

                @Override
                public T decodeFromWire(int pos, Buffer buffer) {
                    throw new UnsupportedOperationException("仅支持本地消息");
                }

                @Override
                public T transform(T t) {
                    // No copy is made: every consumer gets the producer's own instance, so a
                    // consumer that mutates it changes what the other consumers see.
                    return t;
                }

                @Override
                public String name() {
                    // The name is built from the class name, giving a distinct codec name for each
                    // registered class.
                    return "local-" + cls.getName();
                }

                @Override
                public byte systemCodecID() {
                    // In Vert.x, -1 marks a user-defined codec rather than a built-in one.
                    return -1;
                }
            });
        }
        return bus;
    }
}
