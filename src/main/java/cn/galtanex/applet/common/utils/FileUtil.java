/*
 * File-name helpers for HTTP: guessing a media type from the file extension, URL-encoding a name
 * for a Content-Disposition header, and recovering a downloaded file's name from an OkHttp
 * response.
 */
package cn.galtanex.applet.common.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.ContentDisposition;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

/**
 * 文件工具
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 按扩展名取文件的媒体类型
     *
     * @param fileName 文件名
     * @return 媒体类型，未知时为 application/octet-stream
     */
    public static String fileType(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            return MediaType.APPLICATION_OCTET_STREAM_VALUE;
        }
        // Looks only at the extension; for example, report.pdf gives application/pdf, and an
        // unknown extension gives application/octet-stream.
        return MediaTypeFactory.getMediaType(fileName).orElse(MediaType.APPLICATION_OCTET_STREAM).toString();
    }

    /**
     * 文件名url编码（空格为%20），用于 Content-Disposition
     */
    public static String encodeName(String fileName, String charset) {
        // A blank charset means UTF-8; an unknown charset name makes Charset.forName throw.
        Charset cs = StringUtils.isBlank(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset);
        // URLEncoder turns spaces into +, which is then replaced with %20; a literal + was already
        // encoded as %2B, so it is not affected. For example, a b.txt becomes a%20b.txt, and null
        // becomes an empty string.
        return URLEncoder.encode(StringUtils.defaultString(fileName), cs).replace("+", "%20");
    }

    /**
     * 从响应头 Content-Disposition 取文件名，没有时取url路径最后一段
     *
     * @param response http响应
     * @return 文件名
     */
    public static String getHeaderFileName(Response response) {
        String header = response.header("Content-Disposition");
        String name = null;
        if (StringUtils.isNotBlank(header)) {
            // Spring's parser handles both the filename and filename* forms, decoding filename*
            // values.
            name = ContentDisposition.parse(header).getFilename();
        }
        if (StringUtils.isBlank(name)) {
            // The fallback is the still-encoded last path segment, which is empty when the path
            // ends with a slash.
            name = StringUtils.substringAfterLast(response.request().url().encodedPath(), "/");
        }
        if (StringUtils.contains(name, '%')) {
            // Decodes percent escapes as UTF-8 and also turns + into a space; a % not followed by
            // two hex digits makes URLDecoder throw IllegalArgumentException.
            name = URLDecoder.decode(name, StandardCharsets.UTF_8);
        }
        return name;
    }
}
