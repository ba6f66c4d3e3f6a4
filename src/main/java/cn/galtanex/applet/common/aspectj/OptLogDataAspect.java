/*
 * Around advice for methods carrying @OptLog. When a request exists and no outer record is active
 * on the thread, begin builds a log record from cached API metadata, the client IP and, if
 * enabled, the request parameters, then puts it in the thread cache. The intercepted method then
 * runs. Afterwards the thread cache is cleared, and save persists the record with the token, the
 * user, any exception and the result. Exceptions while building or saving are logged and
 * swallowed, so they do not change the method's outcome.
 */
package cn.galtanex.applet.common.aspectj;

import cn.galtanex.applet.common.annotation.OptLog;
import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.utils.SnowFlake;
import cn.galtanex.applet.common.utils.TirsciUtil;
import cn.galtanex.applet.common.utils.UserUtil;
import cn.galtanex.applet.common.utils.WebUtil;
import cn.galtanex.applet.opt.cache.OptLogCache;
import cn.galtanex.applet.opt.cache.OptLogThreadCache;
import cn.galtanex.applet.opt.config.OptLogProperties;
import cn.galtanex.applet.opt.module.OptLogCycleInfo;
import cn.galtanex.applet.opt.module.OptLogMain;
import cn.galtanex.applet.opt.service.OptLogService;
import cn.galtanex.applet.opt.util.OptUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * 操作日志切面：记录 @OptLog 接口的操作信息，期间由 OptLogMybatisInterceptor 收集表数据的修改内容
 */
@Aspect
public class OptLogDataAspect {

    private static final Logger log = LoggerFactory.getLogger(OptLogDataAspect.class);

    private final OptLogProperties properties;
    private final OptLogService optLogService;
    private final FrameworkAuthService authService;

    public OptLogDataAspect(OptLogProperties properties, OptLogService optLogService, FrameworkAuthService authService) {
        this.properties = properties;
        this.optLogService = optLogService;
        this.authService = authService;
    }

    @Around("@annotation(optLog)")
    public Object around(ProceedingJoinPoint jp, OptLog optLog) throws Throwable {
        // A null request or a non-empty thread cache means this is not the outermost logged call;
        // such calls get a null info and skip both clear and save.
        HttpServletRequest request = WebUtil.request();
        // 没有请求或外层已在记录时，不重复记录
        OptLogCycleInfo info = request != null && OptLogThreadCache.empty() ? begin(jp, request) : null;
        Object result = null;
        // Only Exception subtypes are captured; for an Error, save still runs with both ex and
        // result null.
        Exception ex = null;
        try {
            result = jp.proceed();
            return result;
        } catch (Exception e) {
            ex = e;
            throw e;
        } finally {
            if (info != null) {
                // The cache is cleared before saving, so work done inside saveLog is not collected
                // into this record and the thread starts clean on its next use.
                OptLogThreadCache.clear();
                save(info, ex, result);
            }
        }
    }

    /**
     * Builds the per-call log record and publishes it to the thread cache; on any exception it
     * returns null, so the call proceeds without a log.
     */
    private OptLogCycleInfo begin(ProceedingJoinPoint jp, HttpServletRequest request) {
        try {
            Method method = ((MethodSignature) jp.getSignature()).getMethod();
            // getUserClass unwraps a CGLIB proxy subclass, so the metadata lookup uses the real
            // controller class.
            OptLogMain main = OptLogCache.apiBaseInfo(ClassUtils.getUserClass(jp.getTarget()), method, properties.isDataLog(), request);
            main.setOptIp(WebUtil.ip(request));
            // Parameters are serialized only when the endpoint's settings ask for them.
            if (main.isSaveParams()) {
                main.setJsonParam(OptUtil.requestParamsToJson(request.getMethod(), jp));
            }
            OptLogCycleInfo info = new OptLogCycleInfo();
            info.setTraceId(SnowFlake.genId());
            info.setThreadName(Thread.currentThread().getName());
            info.setMain(main);
            // Set last, once the record is complete; from here on the thread cache is non-empty,
            // which makes nested @OptLog calls skip logging.
            OptLogThreadCache.set(info);
            return info;
        } catch (Exception e) {
            log.error("操作日志记录初始化异常", e);
            return null;
        }
    }

    /**
     * Token and user are fetched through TirsciUtil.tryCatch before saveLog. Any exception
     * escaping the save is logged instead of thrown, because this runs in a finally block where a
     * throw would replace the method's own result or exception.
     */
    private void save(OptLogCycleInfo info, Exception e, Object result) {
        try {
            String token = TirsciUtil.tryCatch(authService::token);
            LoginUserVo user = TirsciUtil.tryCatch(UserUtil::user);
            optLogService.saveLog(token, user, info, e, result);
        } catch (Exception ex) {
            log.error("保存操作日志异常", ex);
        }
    }

}
