/*
 * Registers a bean whose creation at context startup replaces Sa-Token's token generator, so each
 * new token is a random UUID string whatever the login.
 */
package cn.galtanex.applet.common.config;

import cn.dev33.satoken.strategy.SaStrategy;

import java.util.UUID;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SaTokenConfig {
    // 重写 Sa-Token 框架内部算法策略
    @Bean
    public String saStrategy() {
        // 生成token时，使用随机UUID生成
        SaStrategy.instance.createToken = (loginId, loginType) -> UUID.randomUUID().toString();
        return null;
    }
}
