/*
 * Turns Sa-Token authentication failures into HTTP error replies through MsgUtil.httpError: a
 * missing or invalid login becomes 401 and a missing permission or role becomes 403, each with its
 * own error code.
 */
package cn.galtanex.applet.common.handler;

import cn.dev33.satoken.exception.NotLoginException;
import cn.dev33.satoken.exception.NotPermissionException;
import cn.dev33.satoken.exception.NotRoleException;
import cn.dev33.satoken.exception.SaTokenException;
import cn.galtanex.applet.common.utils.MsgUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Integer.MIN_VALUE is the highest precedence, so these handlers are chosen ahead of other advice
 * beans that handle the same exceptions.
 */
@RestControllerAdvice
@Order(Integer.MIN_VALUE)
public class GlobalExceptionHandlerSa {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandlerSa.class);

    /**
     * 登录异常
     */
    @ResponseBody
    @ExceptionHandler(NotLoginException.class)
    public void nonLoginException(
        HttpServletRequest request, HttpServletResponse response, NotLoginException e) {
        log.error("未授权！！");
        String errorMsg = e.getMessage();
        if (StringUtils.isNotEmpty(errorMsg)) {
            // Keeps only the text before the first full-width colon, so "abc：def" becomes "abc". A
            // message without that colon stays whole, and a null or empty message skips the trim.
            errorMsg = StringUtils.substringBefore(errorMsg, "：");
        }
        MsgUtil.httpError(response, request, e, HttpStatus.UNAUTHORIZED, "BIZ000100017", errorMsg);
    }

    /**
     * 角色权限异常
     */
    @ResponseBody
    @ExceptionHandler({NotPermissionException.class, NotRoleException.class})
    public void forbidden(HttpServletRequest request, HttpServletResponse response, SaTokenException e) {
        String errorMsg = e.getMessage();
        log.error("没有权限！！{}", errorMsg);
        // Unlike the login case, no message text is passed on; the exception message only reaches
        // the log.
        MsgUtil.httpError(response, request, e, HttpStatus.FORBIDDEN, "BIZ000100034");
    }
}
