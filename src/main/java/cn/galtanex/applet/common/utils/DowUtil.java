package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.function.ConsumerException;

import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件下载工具类
 *
 */
public class DowUtil {

    private final static Logger log = LoggerFactory.getLogger(DowUtil.class);

    private DowUtil() {
    }

    /**
     * 文件下载工具类
     *
     * @param response 输出数据
     * @param fileName 文件名
     * @param bs       下载文件 字节
     * @param consumer 自定义输出
     */
    public static void download(HttpServletResponse response, String fileName, byte[] bs, Consumer<BufferedOutputStream> consumer) {
        // Adapts a plain Consumer and skips it when null.
        DowUtil.downloadExp(response, fileName, bs, bos -> {
            if (consumer != null) {
                consumer.accept(bos);
            }
        });
    }

    /**
     * 文件下载工具类
     *
     * @param response 输出数据
     * @param fileName 文件名
     * @param bs       下载文件 字节
     * @param consumer 自定义输出
     */
    public static void downloadExp(HttpServletResponse response, String fileName, byte[] bs, ConsumerException<BufferedOutputStream> consumer) {
        // Headers are set only for a non-blank name; otherwise the response's existing headers are
        // kept.
        if (StringUtils.isNotBlank(fileName)) {
            setResponse(response, fileName, bs);
        }
        // Closing these streams closes the servlet output, so nothing can be written after this
        // returns.
        try (OutputStream os = response.getOutputStream();
             BufferedOutputStream bos = new BufferedOutputStream(os);) {
            if (bs != null) {
                // The given bytes go out first, then whatever the consumer writes.
                bos.write(bs);
            }
            if (consumer != null) {
                consumer.accept(bos);
            }
        } catch (Exception e) {
            log.error("下载资源错误。", e);
            // Any write failure becomes this error code; the cause is only logged.
            throw new CavException("BIZ000100023");
        }
    }

    /**
     * 设置 response 作为下载
     *
     * @param response 响应
     * @param fileName 文件名
     * @param bs       字节
     */
    public static void setResponse(HttpServletResponse response, String fileName, byte[] bs) {
        setResponse(response, fileName, bs, true);
    }

    /**
     * 设置响应
     *
     * @param response 响应
     * @param fileName 文件名
     * @param bs       字节
     * @param download true为下载
     */
    public static void setResponse(HttpServletResponse response, String fileName, byte[] bs, boolean download) {
        String charset = StandardCharsets.UTF_8.name();
        // reset clears headers and buffered output set earlier, so it must come before the headers
        // below; on a committed response the servlet API throws IllegalStateException.
        response.reset();
        response.setCharacterEncoding(charset);
        response.setHeader("Content-Encoding", charset);
        response.setContentType(FileUtil.fileType(fileName));
        if (bs != null) {
            // The length covers bs alone; with bs null no length is sent.
            response.setIntHeader("Content-Length", bs.length);
        }
        // Inline lets the client display the file instead of saving it.
        String attachment = download ? "attachment; filename=" : "inline; filename=";
        response.setHeader("Content-Disposition", attachment + FileUtil.encodeName(fileName, charset));
    }
}
