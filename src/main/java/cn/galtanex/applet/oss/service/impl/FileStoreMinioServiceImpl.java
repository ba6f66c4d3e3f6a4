/*
 * Stores files in MinIO and runs direct-to-storage multipart uploads. Single files go through the
 * blocking MinioClient with putObject, getObject, copyObject and batch removeObjects. Multipart
 * work goes through a sharding client built on the async client. shardingChunkOss starts an
 * upload, getting an upload id, and returns one presigned PUT URL per part, so the browser uploads
 * parts straight to the sharding bucket. shardingMerge later lists the parts that arrived, page by
 * page and sorted by part number, and completes the upload using the object key and upload id
 * cached for the file. chunkExpiredRules adds a bucket lifecycle rule that aborts unfinished
 * multipart uploads after a given number of days, keeping any rules the bucket already has.
 */
package cn.galtanex.applet.oss.service.impl;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.function.FunctionException;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.oss.clients.MinioAsyncShardingClient;
import cn.galtanex.applet.oss.model.FileMergeRequest;
import cn.galtanex.applet.oss.model.FileUploadResult;
import cn.galtanex.applet.oss.model.OssDeleteError;
import cn.galtanex.applet.oss.model.PresSignedUrlArgs;
import cn.galtanex.applet.oss.model.ShardingChunkInner;
import cn.galtanex.applet.oss.model.ShardingFileCache;
import cn.galtanex.applet.oss.service.UploadBizService;

import io.minio.CopyObjectArgs;
import io.minio.GetBucketLifecycleArgs;
import io.minio.GetObjectArgs;
import io.minio.GetPresignedObjectUrlArgs;
import io.minio.Http;
import io.minio.MinioAsyncClient;
import io.minio.MinioClient;
import io.minio.ObjectWriteResponse;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectsArgs;
import io.minio.Result;
import io.minio.SetBucketLifecycleArgs;
import io.minio.SourceObject;
import io.minio.messages.DeleteRequest;
import io.minio.messages.DeleteResult;
import io.minio.messages.LifecycleConfiguration;
import io.minio.messages.ListPartsResult;
import io.minio.messages.Part;
import io.minio.messages.Status;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件存储到minio
 */
public class FileStoreMinioServiceImpl extends FileStoreBaseService<MinioClient> {
    private final MinioClient minioClient;
    private final MinioAsyncShardingClient shardingClient;
    private static final Logger log = LoggerFactory.getLogger(FileStoreMinioServiceImpl.class);

    public FileStoreMinioServiceImpl(OssValue oss, MinioClient minioClient, MinioAsyncClient minioAsyncClient,
                                     UploadBizService uploadBizService) {
        super(oss, uploadBizService);
        this.minioClient = minioClient;
        // Multipart calls (start, list parts, complete, part URLs) go through this wrapper around
        // the async client; single-object calls use minioClient.
        this.shardingClient = new MinioAsyncShardingClient(minioAsyncClient);
        // Registers the blocking client with the base service as its client.
        this.setClient(minioClient);
    }

    @Override
    public String upload(byte[] data, String bucketName, String objKey, String contentType) throws Exception {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(data)) {
            ObjectWriteResponse response = minioClient.putObject(PutObjectArgs.builder()
                    .bucket(bucketName)
                    .object(objKey)
                    .contentType(contentType)
                    .stream(bis, (long) bis.available(), -1L)
                    .build());
            return etag(response.etag());
        }
    }

    @Override
    public String preSignedUrl(String objKey, boolean upload) {
        // Without an upload id or count this yields a single URL, so its first entry is the
        // answer; the URL is a PUT or a GET on the sharding bucket.
        List<String> urls = preSignedUrl(new PresSignedUrlArgs(objKey, upload));
        return urls.get(0);
    }

    @Override
    public List<OssDeleteError> deletes(String bucketName, List<String> list) {
        List<DeleteRequest.Object> dos = new ArrayList<>();
        list.forEach(k -> dos.add(new DeleteRequest.Object(k)));

        RemoveObjectsArgs args = RemoveObjectsArgs.builder()
                .bucket(bucketName)
                .objects(dos)
                .build();

        // removeObjects is lazy: the loop below is what sends the deletes, and only failed objects
        // come back as results.
        Iterable<Result<DeleteResult.Error>> results = minioClient.removeObjects(args);
        List<OssDeleteError> errorList = new ArrayList<>();
        for (Result<DeleteResult.Error> r : results) {
            try {
                DeleteResult.Error error = r.get();
                if (error != null) {
                    deleteError(errorList, error.objectName(), error.message());
                    log.error("MinIO 文件删除失败: {}, 错误信息: {}", error.objectName(), error.message());
                }
            } catch (Exception e) {
                // When a result cannot be read, the object name is unknown, so the error is
                // recorded with a null name.
                deleteError(errorList, null, e.getMessage());
                log.error("解析 MinIO 删除结果发生异常", e);
            }
        }
        return errorList;
    }

    @Override
    public FilterInputStream download(String bucketName, String objKey) throws Exception {
        GetObjectArgs params = GetObjectArgs.builder()
                .bucket(bucketName)
                .object(objKey)
                .build();
        // The returned stream holds an HTTP connection, so the caller must close it.
        return minioClient.getObject(params);
    }

    @Override
    public List<Long> shardingUploaded(String uploadId, String objKey) {
        // Note the argument order: shardingParts takes objKey first. The result is part numbers in
        // ascending order.
        List<Part> parts = shardingParts(objKey, uploadId);
        return uploaded(parts, Part::partNumber);
    }

    @Override
    public ShardingChunkInner shardingChunkOss(String objKey, String contentType, int count) {
        ShardingChunkInner result = new ShardingChunkInner();
        OssValue ov = ossValue();
        // The Content-Type given when the upload starts becomes the merged object's type; it
        // defaults to application/octet-stream when blank.
        String uploadId = shardingClient.initMultiPartUpload(shardingBucketName(),
                ov.getRegion(), objKey, headers(contentType), null);
        log.info("文件<{}> - 分片<{}> 初始化分片上传数据 请求头 {}", objKey, count, contentType);

        // One presigned URL per part, count in all, each tied to this uploadId; the caller must
        // keep the uploadId for the merge.
        List<String> partList = preSignedUrl(new PresSignedUrlArgs(objKey, uploadId, contentType, count));
        result.setUrls(partList);
        result.setUploadId(uploadId);
        return result;
    }

    @Override
    public FileUploadResult shardingMerge(FileMergeRequest params) {
        // The object key and upload id come from the cache written when the upload started, not
        // from the request.
        Pair<FileUploadResult, ShardingFileCache> pair = buildShardingFile(params.getUuid());
        ShardingFileCache cache = pair.getValue();
        OssValue ov = ossValue();
        // Gives "<endpoint>/<sharding bucket>/<objKey>", with no trailing slash added to the
        // endpoint.
        String url = String.format("%s/%s/%s", ov.getEndpoint(), shardingBucketName(), cache.getObjKey());
        String etag = mergeMultipartUpload(cache.getObjKey(), cache.getUploadId());
        if (StringUtils.isBlank(etag)) {
            throw new AppException("BIZ000100115");
        }
        return mergeResult(pair, etag, url);
    }

    @Override
    public void chunkExpiredRules(String bucketName, int days) {
        // setBucketLifecycle replaces the whole configuration, so existing rules are copied first
        // and not lost.
        List<LifecycleConfiguration.Rule> rules = new ArrayList<>();
        try {
            LifecycleConfiguration cur = minioClient.getBucketLifecycle(GetBucketLifecycleArgs.builder()
                    .bucket(bucketName)
                    .build());
            if (cur != null && cur.rules() != null) {
                rules.addAll(cur.rules());
            }
        } catch (Exception e) { // 没有生命周期规则时返回null，其它失败不能当作没有规则
            throw new AppException("BIZ000100118", e);
        }

        // 构建新规则
        if (rules.stream().noneMatch(r -> ruleId.equals(r.id()))) {
            // Status ENABLED with AbortIncompleteMultipartUpload(days) aborts multipart uploads
            // not completed within days of starting.
            rules.add(new LifecycleConfiguration.Rule(
                    Status.ENABLED,
                    new LifecycleConfiguration.AbortIncompleteMultipartUpload(days),
                    null, null, ruleId,
                    null, null, null
            ));
        }

        try {
            minioClient.setBucketLifecycle(SetBucketLifecycleArgs.builder()
                    .bucket(bucketName)
                    .config(new LifecycleConfiguration(rules))
                    .build());
        } catch (Exception e) {
            log.error("规则设置失败", e);
            // The cause is logged but not attached to the thrown exception.
            throw new AppException("BIZ000100118");
        }
    }

    @Override
    public void copyObj(String targetObjKey, String targetBucket, String sourceObjKey, String sourceBucket) {
        // The copy runs inside MinIO between buckets, so no bytes pass through this service.
        SourceObject source = SourceObject.builder().bucket(sourceBucket).object(sourceObjKey).build();
        try {
            minioClient.copyObject(CopyObjectArgs.builder()
                    .bucket(targetBucket)
                    .object(targetObjKey)
                    .source(source)
                    .build());
        } catch (Exception e) {
            log.error("拷贝文件到另外一个失败！", e);
            throw new AppException("BIZ000100119");
        }
    }

    /**
     * 合并文件
     * @param objKey    唯一文件路径
     * @param uploadId  唯一的id
     * @return 合并后的文件 etag
     */
    private String mergeMultipartUpload(String objKey, String uploadId) {
        OssValue ov = ossValue();
        String bucketName = shardingBucketName();
        log.info("通过 <{}-{}-{}> 合并<分片上传>数据", objKey, uploadId, bucketName);
        List<Part> partsList = shardingParts(objKey, uploadId);
        // The parts are already sorted ascending by shardingParts, as completing a multipart
        // upload requires.
        Part[] parts = PojoUtil.toArray(partsList, Part.class);
        return shardingClient.mergeMultipartUpload(bucketName, ov.getRegion(),
                objKey, uploadId, parts, null, null);
    }

    /**
     * @param arg objKey 路径；uploadId uploadId unique ID; <br>
     *            count 分片文件个数：如果是分片文件 会基于唯一ID生成 多个分片文件的 PresignedUrl <br>
     *            upload true 上传 false 下载；
     * @return 分片文件的 urls
     */
    private List<String> preSignedUrl(PresSignedUrlArgs arg) {
        // The method is PUT for uploads and GET otherwise, always on the sharding bucket, valid
        // for signedExp() minutes.
        GetPresignedObjectUrlArgs.Builder build = GetPresignedObjectUrlArgs.builder()
                .method(arg.upload() ? Http.Method.PUT : Http.Method.GET)
                .bucket(shardingBucketName()).object(arg.objKey())
                .expiry(signedExp(), TimeUnit.MINUTES);

        String uploadId = arg.uploadId();
        // The Content-Type header is signed whenever an upload id or a content type is given, so
        // the uploader must send that same header or the signature fails.
        if (!StringUtils.isAllBlank(uploadId, arg.contentType())) {
            build.extraHeaders(headers(arg.contentType()));
        }

        FunctionException<Map<String, String>, String> urlGenerator;
        // A single object needs no query parameters, so the map passed in is ignored.
        if (StringUtils.isBlank(uploadId)) {
            // 如果uploadId没有的话，直接生成 URL 地址
            urlGenerator = queryParams -> minioClient.getPresignedObjectUrl(build.build());
        } else {
            // 如果分配上 uploadId 生成分片上传的 URL 地址
            // 需要在 URL 请求中包含查询参数 uploadId 和 partNumber
            urlGenerator = queryParams -> shardingClient.getPresignedObjectUrl(
                    build.extraQueryParams(queryParams).build());
        }

        // batchPreUrl calls the generator once per URL needed and collects the results.
        return batchPreUrl(arg, urlGenerator);
    }

    /**
     * 获取 minio 请求头
     * @param contentType 文件格式
     * @return contentType Map
     */
    private Map<String, String> headers(String contentType) {
        Map<String, String> headers = new HashMap<>();
        // A blank type falls back to the generic binary type, so a Content-Type header is always
        // present.
        if (StringUtils.isBlank(contentType)) {
            contentType = "application/octet-stream";
        }
        headers.put("Content-Type", contentType);
        return headers;
    }

    /**
     * 获取分片共有的信息
     * @param objKey    唯一文件路径
     * @param uploadId  唯一的id
     * @return 已经上传到文档的分片文件总结
     */
    private List<Part> shardingParts(String objKey, String uploadId) {
        Integer partNumberMarker = null;
        boolean isTruncated = true;
        List<Part> parts = new ArrayList<>();
        OssValue ov = ossValue();
        // Each request returns at most 10000 parts; while the listing is truncated,
        // nextPartNumberMarker moves to the next page.
        while (isTruncated) {
            ListPartsResult result = shardingClient.listMultipart(
                    shardingBucketName(), ov.getRegion(),
                    objKey, 10000, partNumberMarker,
                    uploadId, null, null);
            if (CollectionUtils.isNotEmpty(result.parts())) {
                for (Part part : result.parts()) {
                    // Only the part number and etag are kept, which is all that completing an
                    // upload needs.
                    parts.add(new Part(part.partNumber(), part.etag()));
                }
            }
            isTruncated = result.isTruncated();
            if (isTruncated) {
                partNumberMarker = result.nextPartNumberMarker();
            }
        }
        // 对集合进行排序
        parts.sort(Comparator.comparing(Part::partNumber));
        // Sorted ascending by part number, which both the merge and shardingUploaded rely on.
        return parts;
    }
}
