/*
 * Answers GET and POST requests on the error path with a JSON body. It reads the status already
 * set on the response, picks an error code and, for 404 only, a message, then passes the request
 * and these values to MsgUtil.error to build the BaseResponse.
 */
package cn.galtanex.applet.common.controler;

import cn.galtanex.applet.common.core.base.BaseResponse;
import cn.galtanex.applet.common.utils.MsgUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * json异常
 *
 */
@RestController
public class JsonErrorController implements ErrorController {

    private static final String ERROR_PATH = "/error";

    private final Logger log = LoggerFactory.getLogger(JsonErrorController.class);

    @ResponseBody
    @RequestMapping(value = ERROR_PATH, method = {RequestMethod.GET, RequestMethod.POST}
            , produces = "application/json; charset=utf-8")
    public BaseResponse<String> errorJson(HttpServletResponse response, HttpServletRequest request) {
        int status = response.getStatus();
        // Default code for every status except 404; for example, a 500 or 403 keeps this code with
        // a null message.
        String code = "BIZ000100015";
        String message = null;
        if (status == HttpStatus.NOT_FOUND.value()) {
            code = "BIZ000100017";
            message = "Not Found!";
        }
        return MsgUtil.error(request, null, code, message);
    }
}
