/*
 * Registers the license-check interceptor on every request path through the
 * FrameworkInterceptorService hook.
 */
package cn.galtanex.applet.license.config;

import cn.galtanex.applet.common.service.FrameworkInterceptorService;
import cn.galtanex.applet.license.interceptor.LicenseCheckInterceptor;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;

@Service
public class LicenseInterceptorServiceImpl implements FrameworkInterceptorService {

    @Resource
    private LicenseCheckInterceptor licenseCheckInterceptor;

    @Override
    public void addInterceptor(InterceptorRegistry registry) {

        // 接口调用许可证拦截器
        registry.addInterceptor(licenseCheckInterceptor)
                .addPathPatterns("/**");
    }
}
