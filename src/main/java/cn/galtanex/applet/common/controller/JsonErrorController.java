/*
 * Serves the /error path, which Spring Boot forwards to when a request fails without being
 * handled, and answers GET and POST there with a JSON BaseResponse built by MsgUtil.error. The
 * error code and message are chosen from the status already set on the response.
 */
package cn.galtanex.applet.common.controller;

import cn.galtanex.applet.common.core.base.BaseResponse;
import cn.galtanex.applet.common.core.model.ErrorMsgInfo;
import cn.galtanex.applet.common.utils.MsgUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 自定义全局json异常返回
 */
@RestController
public class JsonErrorController implements ErrorController {

    private static final String ERROR_PATH = "/error";

    @ResponseBody
    @RequestMapping(value = ERROR_PATH, produces = MediaType.APPLICATION_JSON_VALUE, method = {RequestMethod.GET, RequestMethod.POST})
    public BaseResponse<String> errorJson(HttpServletResponse response, HttpServletRequest request) {
        // The status is read rather than set, so the error response keeps whatever status the
        // failure already produced.
        int status = response.getStatus();
        // Any status other than 404, such as 500 or 405, gets this code with a null message, which
        // leaves the message text to the builder.
        String code = "BIZ000100015";
        String errMsg = null;
        if (status == HttpStatus.NOT_FOUND.value()) {
            code = "BIZ000100017";
            errMsg = "Not Found!";
        }
        return MsgUtil.error(new ErrorMsgInfo.Builder(code, null, request, errMsg));
    }

}
