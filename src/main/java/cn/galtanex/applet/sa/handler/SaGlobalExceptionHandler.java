/*
 * Controller advice at highest precedence that turns Sa-Token failures into HTTP error responses
 * through MsgUtil.httpError. A missing login becomes 401 with message code BIZ000100017. A missing
 * permission or role is logged, then becomes 403 with code BIZ000100034. Neither handler writes a
 * body itself: MsgUtil builds the response from an ErrorMsgInfo builder that holds the code,
 * exception, request and response.
 */
package cn.galtanex.applet.sa.handler;

import cn.dev33.satoken.exception.NotLoginException;
import cn.dev33.satoken.exception.NotPermissionException;
import cn.dev33.satoken.exception.NotRoleException;
import cn.dev33.satoken.exception.SaTokenException;
import cn.galtanex.applet.common.core.model.ErrorMsgInfo;
import cn.galtanex.applet.common.utils.MsgUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * satoken 异常处理
 */
@RestControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE)
public class SaGlobalExceptionHandler {

    private final static Logger log = LoggerFactory.getLogger(SaGlobalExceptionHandler.class);

    /**
     * 请登录
     */
    @ResponseBody
    @ExceptionHandler(NotLoginException.class)
    public void nonLoginException(HttpServletRequest request, HttpServletResponse response, NotLoginException e) {
        String errorMsg = e.getMessage();
        if (StringUtils.isNotEmpty(errorMsg)) {
            // Keeps only the text before the first full-width colon, so a message "X：detail"
            // becomes "X". A message with no colon is kept whole, and an empty or null message is
            // passed on unchanged.
            errorMsg = StringUtils.substringBefore(errorMsg, "：");
        }
        // The trimmed message is the only format argument supplied for this message code, and
        // closeCause is called on this builder only, not on the 403 one.
        ErrorMsgInfo.Builder builder = new ErrorMsgInfo.Builder("BIZ000100017", e, request, response, new Object[]{errorMsg}).closeCause();
        MsgUtil.httpError(HttpStatus.UNAUTHORIZED, builder);
    }

    /**
     * 权限
     */
    @ResponseBody
    @ExceptionHandler({NotPermissionException.class, NotRoleException.class})
    public void forbidden(HttpServletRequest request, HttpServletResponse response, SaTokenException e) {
        String errorMsg = e.getMessage();
        // Only the raw exception message is logged here; the client gets the fixed 403 code.
        log.error("没有权限！！{}", errorMsg);
        MsgUtil.httpError(HttpStatus.FORBIDDEN, new ErrorMsgInfo.Builder("BIZ000100034", e, request, response));
    }
}
