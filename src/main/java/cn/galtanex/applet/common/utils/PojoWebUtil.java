package cn.galtanex.applet.common.utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 切面、请求处理相关工具
 */
public class PojoWebUtil {

    private static final Logger log = LoggerFactory.getLogger(PojoWebUtil.class);
    private static final ExpressionParser PARSER = new SpelExpressionParser();
    private static final DefaultParameterNameDiscoverer DISCOVERER = new DefaultParameterNameDiscoverer();

    private PojoWebUtil() {
    }

    /**
     * 响应是否走加密流程（是否加密由请求头 Whj-Pub-Key 决定）
     *
     * @param handler 处理方法，可以为null
     * @param request 请求
     * @return true 有请求时
     */
    public static boolean nonEncrypt(Object handler, HttpServletRequest request) {
        return request != null;
    }

    /**
     * 方法标识：类名 + 分隔符 + 方法名
     *
     * @param jp        切点
     * @param separator 分隔符
     * @return 方法标识
     */
    public static String methodKey(JoinPoint jp, String separator) {
        return jp.getSignature().getDeclaringType().getSimpleName() + separator + jp.getSignature().getName();
    }

    /**
     * 计算SpEL表达式，方法参数以 #参数名 引用
     *
     * @param jp   切点
     * @param spel 表达式，如 #params.id
     * @return 结果字符串
     */
    public static String getElValue(JoinPoint jp, String spel) {
        Method method = ((MethodSignature) jp.getSignature()).getMethod();
        MethodBasedEvaluationContext context = new MethodBasedEvaluationContext(jp.getTarget(), method, jp.getArgs(), DISCOVERER);
        Object value = PARSER.parseExpression(spel).getValue(context);
        return String.valueOf(value);
    }

    /**
     * 交给全局异常处理（@RestControllerAdvice）输出异常响应
     *
     * @param request  请求
     * @param response 响应
     * @param e        异常
     */
    public static void resolveException(HttpServletRequest request, HttpServletResponse response, Exception e) {
        HandlerExceptionResolver resolver = SpringUtil.getBean("handlerExceptionResolver");
        ModelAndView mv = resolver.resolveException(request, response, null, e);
        if (mv == null) {
            log.error("异常未处理：", e);
        }
    }
}
