package cn.galtanex.applet.common.service;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;

import org.springframework.web.servlet.config.annotation.InterceptorRegistry;

/**
 * 多租户设置
 *
 */
public interface FrameworkTenantService {

    /**
     * 设置数据拦截器
     *
     * @param mybatisPlusInterceptor mybatis plus 拦截器
     */
    void dbInterceptor(MybatisPlusInterceptor mybatisPlusInterceptor);

    /**
     * 配置过期租户拦截器
     *
     * @param registry 拦截器信息
     */
    void expiredCheckInterceptor(InterceptorRegistry registry);
}
