/*
 * Registers the operation-log beans only when an OptLogMarker bean is present in the context. The
 * data-change aspect is created whenever that holds, while the MyBatis interceptor is also gated
 * on app.opt-log.data-log being "true".
 */
package cn.galtanex.applet.opt.config;

import cn.galtanex.applet.common.aspectj.OptLogDataAspect;
import cn.galtanex.applet.common.interceptor.OptLogMybatisInterceptor;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.opt.mark.OptLogMarker;
import cn.galtanex.applet.opt.service.OptLogService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * @Description 操作记录自动配置类
 */
@Configuration
@ConditionalOnBean(OptLogMarker.class)
public class OptLogAutoConfiguration {

    /**
     * 记录数据变更日志
     */
    @Bean
    public OptLogDataAspect optLogDataAspect(OptLogProperties optLogProperties, OptLogService optLogService,
                                              FrameworkAuthService authService) {
        // Spring supplies all three arguments from the context, so each must exist as a bean once
        // the marker is present.
        return new OptLogDataAspect(optLogProperties, optLogService, authService);
    }

    /**
     * With the property absent or not "true", no interceptor bean is registered.
     */
    @Bean
    @Order(2)
    @ConditionalOnProperty(name = "app.opt-log.data-log", havingValue = "true")
    public OptLogMybatisInterceptor updateRecordMybatisInterceptor(OptLogProperties optLogProperties) {
        return new OptLogMybatisInterceptor(optLogProperties);
    }

}
