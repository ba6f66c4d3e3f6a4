/*
 * Builds the standard response envelopes and writes them to the servlet response. ok and page wrap
 * data in BaseResponse or BasePageResponse. error turns an ErrorMsgInfo into a response with biz
 * status 01, a message localised through I18nUtil and the request URI, and writes a log block.
 * httpError and httpOkError chain error into writeJson, which passes the payload through the
 * shared CipherService before serialising it to JSON.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.core.base.BasePageResponse;
import cn.galtanex.applet.common.core.base.BaseRequest;
import cn.galtanex.applet.common.core.base.BaseResponse;
import cn.galtanex.applet.common.core.base.ErrorInfo;
import cn.galtanex.applet.common.core.base.PagingRequest;
import cn.galtanex.applet.common.core.base.PagingResponse;
import cn.galtanex.applet.common.core.model.ErrorMsgInfo;
import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.service.CipherService;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * 消息工具
 *
 */
public class MsgUtil {

    private static final Logger log = LoggerFactory.getLogger(MsgUtil.class);
    /**
     * Looked up once, when the class is initialised, and shared by every writeJson call.
     */
    private static final CipherService CIPHER_SERVICE = SpringUtil.getBean(CipherService.class);

    private MsgUtil() {
    }

    /**
     * 解析请求参数
     *
     * @param request 请求
     * @param <T>     请求实体
     * @return 请求实体对象
     */
    public static <T> T params(BaseRequest<T> request) {
        T t = request.getParams();
        // A request without params is rejected with AppException BIZ000100000.
        if (t == null) {
            throw new AppException("BIZ000100000");
        }
        return t;
    }

    /**
     * 返回成功信息
     *
     * @param params 返回数据
     * @param <T>    实体类型
     * @return 返回信息
     */
    public static <T> BaseResponse<T> ok(T params) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setData(params);
        return response;
    }

    /**
     * 没有具体返回值得 返回成功信息
     *
     * @return 返回信息
     */
    public static BaseResponse<String> ok() {
        // An empty envelope; no data is set.
        return new BaseResponse<>();
    }

    /**
     * 分页查询
     *
     * @param info     分页参数
     * @param q        查询条件
     * @param function 功能业务实现方法
     * @param <T>      返回实体类
     * @param <R>      查询实体类
     * @return 分页数据
     */
    public static <T, R> BasePageResponse<List<T>> page(PagingRequest info, R q, BiFunction<Page<T>, R, IPage<T>> function) {
        BasePageResponse<List<T>> response = new BasePageResponse<>();
        // Missing paging info raises BIZ000100001.
        if (info == null) {
            throw new AppException("BIZ000100001");
        }
        long pageSize = info.getPageSize();
        // The query function fills a MyBatis-Plus Page. For example, pageNum 2, pageSize 10 and 25
        // matching rows give current 2, pages 3, total 25 and up to 10 records.
        Page<T> p = new Page<>(info.getPageNum(), pageSize);
        IPage<T> pageData = function.apply(p, q);
        PagingResponse page = new PagingResponse();
        page.setPageNum(pageData.getCurrent());
        page.setPages(pageData.getPages());
        // The page size echoed back is the requested one, not read from pageData.
        page.setPageSize(pageSize);
        page.setTotalNum(pageData.getTotal());
        response.setPage(page);
        response.setData(pageData.getRecords());
        return response;
    }

    /**
     * 发送数据
     *
     * @param response 响应
     * @param request  请求
     * @param status   状态
     * @param data     数据
     */
    public static void writeJson(HttpServletResponse response, HttpServletRequest request, HttpStatus status, Object data) {
        // Encoding and content type are set before getWriter, because the writer fixes its charset
        // when it is obtained.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json");
        // A null status leaves whatever status the response already has.
        if (status != null) {
            response.setStatus(status.value());
        }
        try (PrintWriter writer = response.getWriter()) {
            // The CipherService may replace the payload according to the request; its result is
            // what gets serialised.
            Object o = CIPHER_SERVICE.encryptJson(request, data);
            writer.print(JsonUtil.toJson(o));
        } catch (IOException ex) {
            log.error("response error", ex);
        }
    }

    /**
     * 抛出错误
     *
     * @param status  错误码
     * @param builder 参数
     */
    public static void httpError(HttpStatus status, ErrorMsgInfo.Builder builder) {
        BaseResponse<String> result = error(builder);
        // The builder is built a second time here only to reach the request and response.
        ErrorMsgInfo info = builder.build();
        writeJson(info.getResponse(), info.getRequest(), status, result);
    }

    /**
     * 200抛出错误
     *
     * @param builder 参数
     */
    public static void httpOkError(ErrorMsgInfo.Builder builder) {
        // The error body is sent with HTTP 200, so clients detect failure from bizStatus and
        // errorInfo.
        httpError(HttpStatus.OK, builder);
    }

    /**
     * 返回异常
     *
     * @param builder 参数
     * @return 错误信息
     */
    public static BaseResponse<String> error(ErrorMsgInfo.Builder builder) {
        ErrorMsgInfo info = builder.build();
        // Code and message come from the first AppException in the cause chain when there is one;
        // otherwise they come from the builder's code and params.
        ImmutablePair<String, String> pair = errorMsg(info.getRequest(), info.getExp(), info.getCode(), info.getParams());
        BaseResponse<String> response = new BaseResponse<>();
        response.setBizStatus("01");
        ErrorInfo r = new ErrorInfo();
        r.setCode(pair.getKey());
        r.setMessage(pair.getValue());
        // For login URLs, clearToken also blanks the Authorization header, before logging.
        r.setUrl(info.getRequest().getRequestURI());
        clearToken(r.getUrl(), info.getResponse());
        log(pair.getValue(), info);
        // Debug mode swaps in the raw exception message after logging, so the log still shows the
        // localised text.
        if (info.isDebug()) {
            r.setMessage(info.getExp().getMessage());
        }
        response.setErrorInfo(r);
        return response;
    }

    public static String error(HttpServletRequest request, AppException e) {
        if (request == null) {
            // Falls back to the current request from WebUtil when none is passed. Only the
            // localised message is returned.
            request = WebUtil.request();
        }
        return errorMsg(request, e, e.getCode(), e.getParameters()).getValue();
    }

    private static ImmutablePair<String, String> errorMsg(HttpServletRequest request, Exception e, String code, Object... params) {
        Throwable t = e;
        // Walks getCause until it finds an AppException. A RuntimeException wrapping an
        // AppException therefore resolves to the inner exception's code and parameters.
        while (t != null && !(t instanceof AppException)) {
            t = t.getCause();
        }
        String c = code;
        Object[] ps = params;
        if (t instanceof AppException ce) {
            c = ce.getCode();
            ps = ce.getParameters();
        }
        // The message is looked up for the request by code and parameters through I18nUtil.
        String propertyName = I18nUtil.propertyName(request, c, ps);
        return ImmutablePair.of(c, propertyName);
    }

    private static void log(String localMessage, ErrorMsgInfo info) {
        Exception ex = info.getExp();
        // Nothing is logged when the info carries no exception.
        if (ex == null) {
            return;
        }
        log.error("************************异常开始*******************************");
        log.error("请求地址：{}", info.getRequest().getRequestURL());
        // Request parameters stored under this attribute are logged as compressed JSON.
        Object requestParams = info.getRequest().getAttribute("Whj-Params");
        if (Objects.nonNull(requestParams)) {
            log.error("请求参数: {}", StringUtil.compressJson(requestParams.toString()));
        }
        if (ex instanceof AppException e) {
            // Null parameters are dropped before logging.
            Object[] os = Arrays.stream(e.getParameters()).filter(Objects::nonNull).toArray();
            log.error("Error : {} {} {}", e.getCode(), localMessage, ArrayUtils.toString(os));
        }
        // Only when printCause is set: the full stack of the exception is logged, then the top
        // frame of each cause.
        if (info.isPrintCause()) {
            log.error("Error DETAIL : ", ex);
            printCause(ex.getCause(), ex.getStackTrace());
        }
        log.error("************************异常结束*******************************");
    }

    public static void printCause(Throwable cause, StackTraceElement[] pste) {
        // Logs the top frame of each cause down the chain. The recursive calls pass null frames,
        // so pste is logged only when the first exception has no cause.
        if (cause != null) {
            printCause(cause.getStackTrace());
            printCause(cause.getCause(), null);
        } else {
            printCause(pste);
        }
    }

    /**
     * 清除token
     *
     * @param url      url
     * @param response 响应
     */
    private static void clearToken(String url, HttpServletResponse response) {
        // Case-insensitive match on login anywhere in the URL. A null URL does not match.
        if (Strings.CI.contains(url, "login")) {
            if (response == null) {
                response = WebUtil.response();
            }
            if (response != null) {
                // Sets the header to an empty value rather than removing it.
                response.setHeader("Authorization", "");
            }
        }
    }

    private static void printCause(StackTraceElement[] ste) {
        // Only the first frame is logged, and a null or empty array logs nothing.
        if (ArrayUtils.isNotEmpty(ste)) {
            log.error("Cause by: {}", ste[0].toString());
        }
    }
}
