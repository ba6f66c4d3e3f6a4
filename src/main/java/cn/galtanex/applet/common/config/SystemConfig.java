/*
 * Central Spring configuration. It binds app.* properties into an AppValue that is also exposed
 * through a static field. It defines the object RedisTemplate, a single-server Redisson client,
 * the Mybatis-Plus interceptor chain and an async task decorator. It also enables async, retry and
 * scheduling, and scans mapper interfaces in every package matching cn.galtanex.applet.**.mapper.
 */
package cn.galtanex.applet.common.config;

import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.service.FrameworkDynamicTableNameService;
import cn.galtanex.applet.common.service.FrameworkTenantService;

import com.alibaba.ttl.TtlRunnable;
import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.DynamicTableNameInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.apache.commons.lang3.StringUtils;
import org.mybatis.spring.annotation.MapperScan;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskDecorator;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 系统配置：配置绑定、Redis、Redisson、Mybatis-Plus 插件、异步与定时任务
 */
@EnableAsync
@EnableRetry
@EnableScheduling
@Configuration
@MapperScan("cn.galtanex.applet.**.mapper")
public class SystemConfig {

    /**
     * 系统配置（静态访问）
     */
    public static AppValue APP;

    @Bean
    @ConfigurationProperties(prefix = "app")
    public AppValue appValue() {
        AppValue app = new AppValue();
        // APP is assigned the instance before property binding fills it, so static readers see
        // bound values only after this bean finishes initializing; until this method runs, APP is
        // null.
        APP = app;
        return app;
    }

    /**
     * 对象缓存：key 为字符串，value 为带类型信息的 json
     */
    @Bean("objRedisTemplate")
    public RedisTemplate<String, Object> objRedisTemplate(RedisConnectionFactory factory) {
        // JavaTimeModule with timestamps disabled writes LocalDateTime as ISO text; ignoring
        // unknown properties lets cached JSON holding fields the class no longer has still
        // deserialize.
        ObjectMapper mapper = new ObjectMapper().registerModule(new JavaTimeModule())
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // defaultTyping(true) stores the class name with each value, so a read returns the
        // original type (for example, a TenantInfoCache in a hash field) instead of a plain Map.
        GenericJackson2JsonRedisSerializer json = GenericJackson2JsonRedisSerializer.builder()
                .objectMapper(mapper).defaultTyping(true).build();
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        // Keys and hash keys are plain UTF-8 strings, so they read as text in other Redis clients.
        template.setKeySerializer(StringRedisSerializer.UTF_8);
        template.setHashKeySerializer(StringRedisSerializer.UTF_8);
        template.setValueSerializer(json);
        template.setHashValueSerializer(json);
        return template;
    }

    /**
     * shutdown is called when the context closes, releasing Redisson's connections and threads.
     */
    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(RedisProperties redis) {
        Config config = new Config();
        config.useSingleServer()
                .setAddress("redis://" + redis.getHost() + ":" + redis.getPort())
                .setDatabase(redis.getDatabase())
                .setUsername(StringUtils.trimToNull(redis.getUsername()))
                .setPassword(StringUtils.trimToNull(redis.getPassword()));
        return Redisson.create(config);
    }

    /**
     * Inner interceptors run in the order they are added. The tenant service, when a bean exists,
     * gets the chain first; then the dynamic table name interceptor is added if one is provided;
     * pagination with the MariaDB dialect comes last.
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor(ObjectProvider<FrameworkTenantService> tenantService,
                                                         FrameworkDynamicTableNameService dynamicTableNameService) {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        tenantService.ifAvailable(s -> s.dbInterceptor(interceptor));
        DynamicTableNameInnerInterceptor dynamic = dynamicTableNameService.getDynamicTableNameInnerInterceptor();
        // A null return leaves dynamic table names out of the chain.
        if (dynamic != null) {
            interceptor.addInnerInterceptor(dynamic);
        }
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }

    /**
     * 异步任务传递线程上下文（UserContextHolder）
     */
    @Bean
    public TaskDecorator ttlTaskDecorator() {
        // TtlRunnable.get wraps each submitted task, so TransmittableThreadLocal values captured
        // at submit time are restored inside the pool thread and removed afterwards.
        return TtlRunnable::get;
    }
}
