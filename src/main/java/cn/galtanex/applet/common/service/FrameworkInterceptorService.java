package cn.galtanex.applet.common.service;

import org.springframework.web.servlet.config.annotation.InterceptorRegistry;

/**
 * 拦截器设置
 *
 */
public interface FrameworkInterceptorService {

    /**
     * 设置新的拦截器
     *
     * @param registry 拦截器信息
     */
    default void addInterceptor(InterceptorRegistry registry) {
    }
}
