/*
 * Once all singletons exist, every ConsumerAutoHandler bean is initialized and subscribed to its
 * own consumer for its type, in Ordered/@Order order. Using SmartInitializingSingleton defers this
 * until the context's singletons are built, so the handlers' dependencies are ready.
 */
package cn.galtanex.applet.common.config;

import cn.galtanex.applet.mq.handle.ConsumerAutoHandler;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 自动注册所有 ConsumerAutoHandler 消费者
 */
@Configuration
public class ConsumerAutoConfig {

    @Bean
    public SmartInitializingSingleton consumerAutoRegistrar(ObjectProvider<ConsumerAutoHandler<?>> handlers) {
        return () -> handlers.orderedStream().forEach(ConsumerAutoConfig::register);
    }

    private static <T> void register(ConsumerAutoHandler<T> handler) {
        // initialization runs before consume, so a handler is set up before it is subscribed.
        handler.initialization();
        handler.consumer().consume(handler.type(), handler);
    }
}
