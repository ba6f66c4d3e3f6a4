/*
 * Runs before each controller call to check a request signature and to block repeated submissions.
 * preHandle answers OPTIONS with 204 and sets the user context. For handler methods it then takes
 * a parameter string, either from a cached WrapperRequest body or, for a GET with no body, from
 * the sorted query and path values. That same string feeds signParams when signing is enabled in
 * AppValue, and isRepeatSubmit when the method carries RepeatSubmit. Both checks write the error
 * response themselves and keep single-use nonces and submit counters in Redis under jby:biz keys.
 */
package cn.galtanex.applet.common.interceptor;

import cn.galtanex.applet.common.annotation.RepeatSubmit;
import cn.galtanex.applet.common.core.model.ErrorMsgInfo;
import cn.galtanex.applet.common.filter.WrapperRequest;
import cn.galtanex.applet.common.holder.UserContextHolder;
import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.service.CipherService;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.utils.AppletUtil;
import cn.galtanex.applet.common.utils.CypherUtil;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.MsgUtil;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.common.utils.RedisUtil;
import cn.galtanex.applet.common.utils.WebUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 参数拦截，验签及防重复提交
 */
@Component
public class ParamsInterceptor implements HandlerInterceptor {

    @Resource
    private AppValue app;

    @Resource
    private CipherService cipherService;

    @Resource
    private FrameworkAuthService tokenService;

    private final Logger log = LoggerFactory.getLogger(ParamsInterceptor.class);

    @Override
    public boolean preHandle(@NotNull HttpServletRequest request, @NotNull HttpServletResponse response, @NotNull Object handler) throws Exception {
        // OPTIONS requests stop here with 204 and never reach the controller, the user context or
        // the checks below.
        if (HttpMethod.OPTIONS.matches(request.getMethod())) {
            response.setStatus(HttpStatus.NO_CONTENT.value());
            return false;
        }

        // 设置用户
        UserContextHolder.setInfo(request);

        // ①：RequestMapping 处理方法
        if (handler instanceof HandlerMethod handlerMethod) {
            // Empty unless some wrapper in the request chain is a WrapperRequest. The body read
            // here is what gets signed, so the signer must use the exact raw body text.
            String params = this.wrapperBody(request);
            // A GET with no cached body falls back to JSON built from sorted query and path
            // values, so client and server derive the same string whatever the parameter order.
            // Other methods with no body keep the empty value.
            if (StringUtils.isEmpty(params) && HttpMethod.GET.name().equals(request.getMethod())) {
                // 获取参数并排序
                params = this.getRequestParams(request);
                log.info("get 请求 的参数为 {}", params);
            }
            // Blank input is signed and hashed as the literal {} text, but only a non-blank value
            // is exposed to later code as the Whj-Params request attribute.
            if (StringUtils.isBlank(params)) {
                params = "{}";
            } else {
                request.setAttribute("Whj-Params", params);
            }

            // 获取方法
            Method method = handlerMethod.getMethod();

            // With signing disabled, the nonce, timestamp and signature headers are not read at
            // all.
            if (app.getSign().isSignEnable()) {
                // 验签
                if (!this.signParams(request, response, params)) {
                    // Spring calls afterCompletion only for interceptors whose preHandle returned
                    // true, so the context set above must be cleared here before rejecting.
                    UserContextHolder.clear();
                    return false;
                }
            }

            // 验证重复提交
            RepeatSubmit rs = method.getAnnotation(RepeatSubmit.class);
            // Only methods annotated with RepeatSubmit are counted. The check runs after the
            // signature check, so a request rejected there never reaches a counter.
            if (rs != null && this.isRepeatSubmit(request, rs, params)) {
                this.httpError(request, response, "BIZ000100016");
                UserContextHolder.clear();
                return false;
            }
        }
        // ②：静态资源处理方法
        return true;
    }

    @Override
    public void postHandle(@NotNull HttpServletRequest request, @NotNull HttpServletResponse response, @NotNull Object handler, ModelAndView modelAndView) throws Exception {
        HandlerInterceptor.super.postHandle(request, response, handler, modelAndView);
    }

    @Override
    public void afterCompletion(@NotNull HttpServletRequest request, @NotNull HttpServletResponse response, @NotNull Object handler, Exception ex) throws Exception {
        // Runs for every request whose preHandle returned true, including when the handler threw,
        // so user info set in preHandle does not carry over to a later request.
        UserContextHolder.clear();
    }

    /**
     * 获取请求参数并排序
     *
     * @param request HttpServletRequest
     * @return json格式字符串
     */
    private String getRequestParams(HttpServletRequest request) {
        // Path variables captured by the matched mapping. When they are absent or empty, only
        // query parameters are used.
        Map<String, String> urlPathMap = PojoUtil.cast(request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE));
        Map<String, String[]> paramsMap = request.getParameterMap();
        // The TreeMap orders keys naturally and each value array is sorted, so ?b=2&a=3&a=1 yields
        // key a with values 1 then 3, followed by key b with 2.
        Map<String, String[]> jsonMap = new TreeMap<>(Comparator.naturalOrder());
        for (Map.Entry<String, String[]> e : paramsMap.entrySet()) {
            String[] arrays = e.getValue();
            Arrays.sort(arrays);
            jsonMap.put(e.getKey(), arrays);
        }
        if (MapUtils.isNotEmpty(urlPathMap)) {
            List<String> list = new ArrayList<>();
            // Only path variable values are kept, sorted, under the fixed key get_url_path_param,
            // which the TreeMap places among the query keys. Their names are dropped, so id 9 and
            // type a contribute [9, a].
            urlPathMap.forEach((k, v) -> list.add(v));
            list.sort(String::compareTo);
            jsonMap.put("get_url_path_param", PojoUtil.toArray(list, String.class));
        }
        return JsonUtil.toJson(jsonMap);
    }

    /**
     * 参数签名认证
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @param params   请求参数
     * @return boolean
     */
    private boolean signParams(HttpServletRequest request, HttpServletResponse response, String params) {

        // 随机数
        String nonce = request.getHeader("Whj-Nonce");
        // 签名值
        String signature = request.getHeader("Whj-Signature");
        // 时间戳
        String time = StringUtils.trimToEmpty(request.getHeader("Whj-Timestamp"));

        // All three headers are required. The timestamp is trimmed, but the nonce and signature
        // are checked as sent.
        if (StringUtils.isAnyBlank(nonce, signature, time)) {
            this.httpError(request, response, "BIZ000100019");
            return false;
        }

        // Timestamps are compared in whole seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        // 签名最大时间
        int signMaxTime = app.getSign().getSignExpTime();

        // 校验时间
        Long timestamp = AppletUtil.tryCatch(() -> Long.parseLong(time));
        // A timestamp that does not parse comes back null and fails. The window is symmetric: with
        // signExpTime 300 and now 1000, timestamps 700 through 1300 pass and 699 fails.
        if (timestamp == null || Math.abs(now - timestamp) > signMaxTime) {
            this.httpError(request, response, "BIZ000100020");
            return false;
        }

        // 校验nonce
        String redisKey = String.format("jby:biz:params_none:%s", nonce);
        // The nonce is kept for twice the window, which covers the full span of accepted
        // timestamps on both sides of now, and a false result is rejected as a reused nonce. The
        // nonce is stored before the signature is checked, so a request with a bad signature still
        // uses up its nonce.
        boolean exists = RedisUtil.setIfAbsentObject(redisKey, nonce, Duration.ofSeconds(2L * signMaxTime));
        if (!exists) {
            this.httpError(request, response, "BIZ000100021");
            return false;
        }

        // 验证签名
        boolean accept = cipherService.signature(true, signature, nonce, time, params);
        // The signature is checked over the nonce, the timestamp text and the parameter string;
        // how they are combined is up to CipherService.
        if (!accept) {
            this.httpError(request, response, "BIZ000100022");
            return false;
        }
        return true;
    }

    /**
     * 验证是否重复提交
     *
     * @param request HttpServletRequest
     * @param rs      RepeatSubmit注解
     * @param json    请求参数
     * @return boolean
     */
    private boolean isRepeatSubmit(HttpServletRequest request, RepeatSubmit rs, String json) {
        // Without withParams, every call to the same URI shares one counter whatever its body,
        // because the hash is taken of {}.
        String params = "{}";
        if (rs.withParams()) {
            params = json;
        }
        String paramsMd5 = CypherUtil.md5(params);
        String url = request.getRequestURI();
        String submitKey = tokenService.token();
        // Counters are scoped per token and URI when a token exists; with no token, all callers of
        // a URI share one counter.
        if (StringUtils.isEmpty(submitKey)) {
            submitKey = url;
        } else {
            submitKey = submitKey + ":" + url;
        }
        // The key holds the MD5 of the parameter string, which keeps it short however large the
        // body is.
        String cacheRepeatKey = String.format("jby:biz:repeat_submit:%s:%s", submitKey, paramsMd5);
        // The key gets a 10 second lifetime. With times set to 1, a returned count of 1 passes and
        // 2 or more is rejected as a repeat.
        long count = RedisUtil.getIncr(cacheRepeatKey, Duration.ofSeconds(10));
        return count > rs.times();
    }

    /**
     * Callers return false right after this, so the response written here is all the client
     * receives.
     */
    private void httpError(HttpServletRequest request, HttpServletResponse response, String code) {
        MsgUtil.httpOkError(new ErrorMsgInfo.Builder(code, request, response));
    }

    /**
     * 获取RequestWrapper对象
     */
    private String wrapperBody(HttpServletRequest request) {
        // Walks down nested wrappers until a WrapperRequest is found; reaching the unwrapped
        // original request ends the loop.
        while (request instanceof HttpServletRequestWrapper wrapper) {
            if (request instanceof WrapperRequest) {
                return WebUtil.getBodyString(request);
            }
            request = (HttpServletRequest) wrapper.getRequest();
        }
        // No WrapperRequest is in the chain, so no cached body is available and the caller treats
        // the body as empty.
        return "";
    }
}
