/*
 * Registers MVC interceptors in a fixed order, plus a request-wrapping filter, all driven by the
 * app.apiUrl settings. The params interceptor always applies. The auth, tenant-expiry and extra
 * interceptors come from optional beans, and each is skipped when its bean is absent.
 */
package cn.galtanex.applet.common.config;

import cn.galtanex.applet.common.filter.WrapperFilter;
import cn.galtanex.applet.common.interceptor.ParamsInterceptor;
import cn.galtanex.applet.common.properties.ApiUrlValue;
import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.service.FrameworkInterceptorService;
import cn.galtanex.applet.common.service.FrameworkTenantService;

import jakarta.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Web 配置：拦截器注册及请求包装过滤器
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Resource
    private AppValue app;

    @Resource
    private ParamsInterceptor paramsInterceptor;

    /**
     * ObjectProvider fields let this configuration load when the auth, tenant or extra interceptor
     * beans are missing.
     */
    @Resource
    private ObjectProvider<FrameworkAuthService> authService;

    @Resource
    private ObjectProvider<FrameworkTenantService> tenantService;

    @Resource
    private ObjectProvider<FrameworkInterceptorService> interceptorServices;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Interceptors run in registration order: params first, then auth, then tenant expiry,
        // then each FrameworkInterceptorService in @Order order. /error is excluded so error
        // dispatches skip params handling.
        registry.addInterceptor(paramsInterceptor).addPathPatterns("/**").excludePathPatterns("/error");
        ApiUrlValue api = app.getApiUrl();
        authService.ifAvailable(s -> {
            // Auth is registered only when auth patterns are configured; with none, an available
            // auth service protects nothing.
            if (CollectionUtils.isNotEmpty(api.getAuthPatterns())) {
                var auth = registry.addInterceptor(s.authInterceptor()).addPathPatterns(api.getAuthPatterns());
                if (CollectionUtils.isNotEmpty(api.getAuthExcludePath())) {
                    auth.excludePathPatterns(api.getAuthExcludePath());
                }
            }
        });
        tenantService.ifAvailable(s -> s.expiredCheckInterceptor(registry));
        interceptorServices.orderedStream().forEach(s -> s.addInterceptor(registry));
    }

    /**
     * 缓存请求体，供验签等读取
     */
    @Bean
    public FilterRegistrationBean<WrapperFilter> wrapperFilter() {
        FilterRegistrationBean<WrapperFilter> bean = new FilterRegistrationBean<>(new WrapperFilter());
        ApiUrlValue api = app.getApiUrl();
        // With no params patterns the filter is registered but disabled, because a registration
        // with no URL patterns would map to every URL.
        if (CollectionUtils.isNotEmpty(api.getParamsPatterns())) {
            bean.setUrlPatterns(api.getParamsPatterns());
        } else {
            bean.setEnabled(false);
        }
        return bean;
    }
}
