/*
 * Gates Spring MVC request handling on the license: before each handler runs, the interceptor
 * checks the injected license properties with LicenseVerify, and then either lets the request
 * through or writes an error message through MsgUtil and stops the chain.
 */
package cn.galtanex.applet.license.interceptor;

import cn.galtanex.applet.common.core.model.ErrorMsgInfo;
import cn.galtanex.applet.common.utils.MsgUtil;
import cn.galtanex.applet.license.core.LicenseVerify;
import cn.galtanex.applet.license.properties.LicenseProperties;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class LicenseCheckInterceptor implements HandlerInterceptor {
    @Resource
    private LicenseProperties licenseProperties;

    private static Logger log = LoggerFactory.getLogger(LicenseCheckInterceptor.class);

    @Override
    public boolean preHandle(@NotNull HttpServletRequest request, @NotNull HttpServletResponse response,
                             @NotNull Object handler) throws Exception {
        // Verification runs again on every intercepted request, since nothing here caches the
        // result.
        boolean flag = LicenseVerify.verify(licenseProperties);
        if (flag) {
            return true;
        } else {
            MsgUtil.httpOkError(new ErrorMsgInfo.Builder("BIZ000100063", request, response));
            // Returning false makes Spring skip the handler, so the error written above is the
            // reply.
            return false;
        }
    }
}
