/*
 * Exposes MinIO's multipart-upload steps as blocking methods. initMultiPartUpload starts an upload
 * and returns the upload id, listMultipart reports the parts received under that id, and
 * mergeMultipartUpload assembles them into one object. Each method waits on the async future,
 * turns null header and query maps into empty ones and a blank region into null. Any failure is
 * logged and rethrown as an AppException with a code specific to the step.
 */
package cn.galtanex.applet.oss.clients;

import cn.galtanex.applet.common.exception.AppException;

import io.minio.CompleteMultipartUploadArgs;
import io.minio.CreateMultipartUploadArgs;
import io.minio.Http;
import io.minio.ListPartsArgs;
import io.minio.MinioAsyncClient;
import io.minio.messages.ListPartsResult;
import io.minio.messages.Part;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * minio 分片上传客户端：开放初始化、列出、合并分片的请求（分片本身由前端用预签名url直传）
 */
public class MinioAsyncShardingClient extends MinioAsyncClient {

    private static final Logger log = LoggerFactory.getLogger(MinioAsyncShardingClient.class);

    /**
     * Built from an existing client, this subclass makes the inherited multipart calls reachable
     * through public methods.
     */
    public MinioAsyncShardingClient(MinioAsyncClient client) {
        super(client);
    }

    /**
     * 初始化分片上传
     *
     * @return uploadId
     */
    public String initMultiPartUpload(String bucket, String region, String object,
                                      Map<String, String> headers, Map<String, String> extraQuery) {
        try {
            // get() blocks until the server answers. The returned upload id has to be passed to
            // both of the other methods, and the headers here go out as the creation request's
            // headers, unlike the extra headers used in the others.
            return createMultipartUpload(CreateMultipartUploadArgs.builder().bucket(bucket).region(region(region))
                    .object(object).headers(new Http.Headers(headers == null ? Map.of() : headers))
                    .extraQueryParams(extraQuery == null ? Map.of() : extraQuery).build())
                    .get().result().uploadId();
        } catch (Exception e) {
            log.error("初始化分片上传失败", e);
            // This catches every Exception, including interruption and execution failures.
            throw new AppException("BIZ000100113");
        }
    }

    /**
     * 合并分片
     *
     * @return 合并后文件的 etag
     */
    public String mergeMultipartUpload(String bucket, String region, String object, String uploadId, Part[] parts,
                                       Map<String, String> headers, Map<String, String> extraQuery) {
        try {
            // Each part carries its number and etag. The etag of the combined object is returned.
            return completeMultipartUpload(CompleteMultipartUploadArgs.builder().bucket(bucket).region(region(region))
                    .object(object).uploadId(uploadId).parts(parts)
                    .extraHeaders(headers == null ? Map.of() : headers)
                    .extraQueryParams(extraQuery == null ? Map.of() : extraQuery).build())
                    .get().etag();
        } catch (Exception e) {
            log.error("合并分片失败", e);
            throw new AppException("BIZ000100115");
        }
    }

    /**
     * 列出已上传的分片
     */
    public ListPartsResult listMultipart(String bucket, String region, String object, Integer maxParts,
                                         Integer partNumberMarker, String uploadId,
                                         Map<String, String> headers, Map<String, String> extraQuery) {
        try {
            // maxParts caps how many parts come back, and partNumberMarker starts the listing
            // after that part number, which allows paging.
            return listParts(ListPartsArgs.builder().bucket(bucket).region(region(region)).object(object)
                    .maxParts(maxParts).partNumberMarker(partNumberMarker).uploadId(uploadId)
                    .extraHeaders(headers == null ? Map.of() : headers)
                    .extraQueryParams(extraQuery == null ? Map.of() : extraQuery).build())
                    .get().result();
        } catch (Exception e) {
            log.error("查询已上传分片失败", e);
            throw new AppException("BIZ000100114");
        }
    }

    private static String region(String region) {
        // Empty or whitespace-only regions are treated the same as no region.
        return StringUtils.isBlank(region) ? null : region;
    }
}
