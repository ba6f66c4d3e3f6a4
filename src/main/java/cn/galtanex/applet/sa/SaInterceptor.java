/*
 * Spring MVC interceptor that gates each handled request on Sa-Token. When annotation checks are
 * on and the handler is a controller method, it first checks that method's permission annotations,
 * then requires a logged-in session. A StopMatchException lets the request through, while any
 * other Exception is written to the response by PojoWebUtil.resolveException and the request is
 * stopped by returning false.
 */
package cn.galtanex.applet.sa;

import cn.dev33.satoken.exception.StopMatchException;
import cn.dev33.satoken.stp.StpUtil;
import cn.dev33.satoken.strategy.SaAnnotationStrategy;
import cn.galtanex.applet.common.utils.PojoWebUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * sa token拦截器，对方法拦截
 */
public class SaInterceptor implements HandlerInterceptor {

    /**
     * Defaults to true, so annotation checks run unless the fluent setter turns them off.
     */
    public boolean isAnnotation = true;

    /**
     * 是否匹配注解 @SaCheckRole、@SaCheckPermission 等
     */
    public SaInterceptor isAnnotation(boolean isAnnotation) {
        this.isAnnotation = isAnnotation;
        return this;
    }

    @Override
    public boolean preHandle(@NotNull HttpServletRequest request, @NotNull HttpServletResponse response, @NotNull Object handle) throws Exception {
        try {
            // 注解校验
            if (isAnnotation && handle instanceof HandlerMethod hm) {
                Method method = hm.getMethod();
                SaAnnotationStrategy.instance.checkMethodAnnotation.accept(method);
            }
            // The login check runs after the annotation check, so a StopMatchException thrown
            // there skips the login check as well.
            StpUtil.checkLogin();
        } catch (StopMatchException ignored) {
        } catch (Exception e) {
            PojoWebUtil.resolveException(request, response, e);
            return false;
        }
        return true;
    }
}
