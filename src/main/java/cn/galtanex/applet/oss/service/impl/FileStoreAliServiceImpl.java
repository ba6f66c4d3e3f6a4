/*
 * Implements the object-storage operations of the base file-store service on top of the OSS v2
 * client: single puts, batch deletes, streamed downloads, object copies, bucket lifecycle rules
 * and multipart (sharded) uploads. A sharded upload is started by shardingChunkOss, which opens a
 * multipart upload and returns one presigned URL batch for it. shardingUploaded and shardingMerge
 * then read the server-side part list back through the private uploaded helper. All presigning
 * goes through presignUrl, which signs with a separate ClientImpl built from the same
 * configuration and always targets shardingBucketName().
 */
package cn.galtanex.applet.oss.service.impl;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.oss.model.FileMergeRequest;
import cn.galtanex.applet.oss.model.FileUploadResult;
import cn.galtanex.applet.oss.model.OssDeleteError;
import cn.galtanex.applet.oss.model.PresSignedUrlArgs;
import cn.galtanex.applet.oss.model.ShardingChunkInner;
import cn.galtanex.applet.oss.model.ShardingFileCache;
import cn.galtanex.applet.oss.service.UploadBizService;

import com.aliyun.sdk.service.oss2.ClientConfiguration;
import com.aliyun.sdk.service.oss2.OSSClient;
import com.aliyun.sdk.service.oss2.PresignOptions;
import com.aliyun.sdk.service.oss2.exceptions.ServiceException;
import com.aliyun.sdk.service.oss2.internal.ClientImpl;
import com.aliyun.sdk.service.oss2.models.CompleteMultipartUpload;
import com.aliyun.sdk.service.oss2.models.CompleteMultipartUploadRequest;
import com.aliyun.sdk.service.oss2.models.CompleteMultipartUploadResult;
import com.aliyun.sdk.service.oss2.models.CopyObjectRequest;
import com.aliyun.sdk.service.oss2.models.Delete;
import com.aliyun.sdk.service.oss2.models.DeleteMultipleObjectsRequest;
import com.aliyun.sdk.service.oss2.models.DeleteMultipleObjectsResult;
import com.aliyun.sdk.service.oss2.models.DeletedInfo;
import com.aliyun.sdk.service.oss2.models.GetBucketLifecycleRequest;
import com.aliyun.sdk.service.oss2.models.GetBucketLifecycleResult;
import com.aliyun.sdk.service.oss2.models.GetObjectRequest;
import com.aliyun.sdk.service.oss2.models.GetObjectResult;
import com.aliyun.sdk.service.oss2.models.InitiateMultipartUploadRequest;
import com.aliyun.sdk.service.oss2.models.InitiateMultipartUploadResult;
import com.aliyun.sdk.service.oss2.models.LifecycleConfiguration;
import com.aliyun.sdk.service.oss2.models.LifecycleRule;
import com.aliyun.sdk.service.oss2.models.LifecycleRuleAbortMultipartUpload;
import com.aliyun.sdk.service.oss2.models.ListPartsRequest;
import com.aliyun.sdk.service.oss2.models.ListPartsResult;
import com.aliyun.sdk.service.oss2.models.ObjectIdentifier;
import com.aliyun.sdk.service.oss2.models.Part;
import com.aliyun.sdk.service.oss2.models.PresignResult;
import com.aliyun.sdk.service.oss2.models.PutBucketLifecycleRequest;
import com.aliyun.sdk.service.oss2.models.PutObjectRequest;
import com.aliyun.sdk.service.oss2.models.PutObjectResult;
import com.aliyun.sdk.service.oss2.operations.Presigner;
import com.aliyun.sdk.service.oss2.transport.BinaryData;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.services.s3.model.ExpirationStatus;

/**
 * 阿里文件服务
 *
 */
public class FileStoreAliServiceImpl extends FileStoreBaseService<OSSClient> {
    /**
     * Client used for every direct API call; the ClientImpl field below is used only by Presigner.
     */
    private final OSSClient aliClient;
    // 预签名需要用到此对象
    private final ClientImpl client;

    private static final Logger log = LoggerFactory.getLogger(FileStoreAliServiceImpl.class);

    /**
     * Keeps the OSS client for requests, builds a second ClientImpl from the configuration for
     * signing, and hands the client to the base class through setClient.
     */
    public FileStoreAliServiceImpl(OssValue oss, OSSClient client, ClientConfiguration configuration,
                                   UploadBizService uploadBizService) {
        super(oss, uploadBizService);
        this.aliClient = client;
        this.client = new ClientImpl(configuration);
        setClient(client);
    }

    @Override
    public String upload(byte[] content, String bucketName, String key, String contentType) throws Exception {
        // The whole byte array is sent as the body in one put request, with no multipart split.
        PutObjectRequest request = PutObjectRequest.newBuilder()
            .bucket(bucketName)
            .key(key)
            .contentType(contentType)
            .body(BinaryData.fromBytes(content))
            .build();
        PutObjectResult result = aliClient.putObject(request);
        // The returned ETag goes through the base class etag helper before being handed back.
        return etag(result.eTag());
    }

    @Override
    public String preSignedUrl(String key, boolean upload) {
        // Builds a single-key argument and returns the first URL of the resulting list; the URL is
        // signed against shardingBucketName(), not a caller-chosen bucket.
        List<String> list = preSignedUrl(new PresSignedUrlArgs(key, upload));
        return list.get(0);
    }

    /**
     * Returns one error entry per requested key that the service did not report as deleted, so an
     * empty list means every key was confirmed.
     */
    @Override
    public List<OssDeleteError> deletes(String bucketName, List<String> list) {
        List<ObjectIdentifier> identifiers = new ArrayList<>();
        for (String key : list) {
            identifiers.add(ObjectIdentifier.newBuilder().key(key).build());
        }
        // Non-quiet mode is needed because the success list below is read from the response's
        // deleted-objects entries.
        Delete delete = Delete.newBuilder().quiet(false).objects(identifiers).build();
        DeleteMultipleObjectsRequest request = DeleteMultipleObjectsRequest.newBuilder()
            .bucket(bucketName)
            .delete(delete)
            .encodingType("url")
            .build();
        DeleteMultipleObjectsResult result = aliClient.deleteMultipleObjects(request);
        List<String> sucList = PojoUtil.toList(result.deletedObjects(), DeletedInfo::key);
        List<OssDeleteError> errors = new ArrayList<>();
        // Failures are derived by set difference, for example requesting [a, b, c] with [a, c]
        // reported deleted yields one error for b.
        Collection<String> failList = CollectionUtils.subtract(list, sucList);
        for (String key : failList) {
            log.error("ali delete error {}", key);
            // No service error detail is available here, so the cause is passed as null.
            deleteError(errors, key, null);
        }
        return errors;
    }

    /**
     * The caller must close the returned stream, since that is the only point where the underlying
     * GetObjectResult is released.
     */
    @Override
    public InputStream download(String bucketName, String key) throws Exception {
        GetObjectRequest request = GetObjectRequest.newBuilder().bucket(bucketName).key(key).build();
        GetObjectResult result = aliClient.getObject(request);
        return new FilterInputStream(result.body()) {
            @Override
            public void close() throws IOException {
                // The body is closed first, and the result is closed in finally even if that
                // fails; errors from closing the result are swallowed so they cannot mask the
                // body's exception.
                try { super.close(); } finally {
                    try {
                        result.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        };
    }

    /**
     * Opens a multipart upload in the sharding bucket and presigns URLs for chunkCount parts of
     * that upload id, returning the id and URLs together.
     */
    @Override
    public ShardingChunkInner shardingChunkOss(String objKey, String contentType, int chunkCount) {
        // 启动分片上传
        InitiateMultipartUploadRequest initRequest = InitiateMultipartUploadRequest.newBuilder()
                .bucket(shardingBucketName())
                .key(objKey)
                .contentType(contentType)
                .build();
        InitiateMultipartUploadResult initResult = aliClient.initiateMultipartUpload(initRequest);
        // The upload id ties later part listing and the final merge to this upload.
        String uploadId = initResult.initiateMultipartUpload().uploadId();
        List<String> urlList = preSignedUrl(new PresSignedUrlArgs(objKey, uploadId, contentType, chunkCount));
        ShardingChunkInner result = new ShardingChunkInner();
        result.setUploadId(uploadId);
        result.setUrls(urlList);
        return result;
    }

    /**
     * Reports which part numbers the server already holds, in ascending order, so a client can
     * resume by skipping them.
     */
    @Override
    public List<Long> shardingUploaded(String uploadId, String objKey) {
        List<Part> eTags = uploaded(uploadId, objKey);
        return PojoUtil.toList(eTags, Part::partNumber);
    }

    @Override
    public FileUploadResult shardingMerge(FileMergeRequest params) {
        // 恢复缓存
        // 校验
        Pair<FileUploadResult, ShardingFileCache> pair = buildShardingFile(params.getUuid());
        ShardingFileCache cache = pair.getValue();
        // The part list used for merging is read from the server rather than supplied by the
        // caller, so only parts actually stored are merged.
        List<Part> parts = uploaded(cache.getUploadId(), cache.getObjKey());
        // Merging with no uploaded parts is rejected before any complete call is made.
        if (CollectionUtils.isEmpty(parts)) {
            throw new AppException("BIZ000100114");
        }

        // 进行合并
        CompleteMultipartUploadRequest completeRequest = CompleteMultipartUploadRequest.newBuilder()
                .bucket(shardingBucketName()).key(cache.getObjKey()).uploadId(cache.getUploadId())
                .completeMultipartUpload(CompleteMultipartUpload.newBuilder()
                        .parts(parts)
                        .build())
                .build();
        CompleteMultipartUploadResult merge = aliClient.completeMultipartUpload(completeRequest);
        // The merged object's ETag and the cached file state are combined by the base class into
        // the final result.
        return mergeResult(pair, merge.completeMultipartUpload().eTag(), null);
    }

    /**
     * Ensures the bucket carries a rule with id ruleId that aborts unfinished multipart uploads
     * after the given number of days, while keeping all other existing rules.
     */
    @Override
    public void chunkExpiredRules(String bucketName, int days) {
        // 设置生命周期规则中的分段上传时效
        List<LifecycleRule> rules = new ArrayList<>();
        GetBucketLifecycleRequest request = GetBucketLifecycleRequest.newBuilder().bucket(bucketName).build();
        try {
            // Existing rules are loaded first because the put below replaces the bucket's entire
            // lifecycle configuration.
            GetBucketLifecycleResult result = aliClient.getBucketLifecycle(request);
            if (result != null && result.lifecycleConfiguration() != null) {
                rules.addAll(result.lifecycleConfiguration().rules());
            }
        } catch (Exception e) {
            // Any failure that is not a service 404 aborts with an application error carrying the
            // original exception.
            ServiceException se = ServiceException.asCause(e);
            if (se == null || se.statusCode() != 404) { // 404：还没有生命周期规则时继续
                throw new AppException("BIZ000100118", e);
            }
        }
        // A rule is added only when none has this id; for example existing rules A and B become A,
        // B and the new rule, while an existing ruleId rule is written back unchanged, so its days
        // value is not updated.
        if (rules.stream().noneMatch(r -> ruleId.equals(r.id()))) {
            // An empty prefix applies the rule to every object in the bucket.
            LifecycleRule rule = LifecycleRule.newBuilder()
                    .id(ruleId).prefix("").status(ExpirationStatus.ENABLED.toString())
                    .abortMultipartUpload(LifecycleRuleAbortMultipartUpload.newBuilder().days(days).build()).build();
            rules.add(rule);
        }
        PutBucketLifecycleRequest pblr = PutBucketLifecycleRequest.newBuilder()
                .bucket(bucketName)
                .lifecycleConfiguration(LifecycleConfiguration.newBuilder().rules(rules).build())
                .build();
        try {
            aliClient.putBucketLifecycle(pblr);
        } catch (Exception e) {
            log.error("规则设置失败", e);
            // The underlying exception is only logged; the thrown application error does not carry
            // it.
            throw new AppException("BIZ000100118");
        }
    }

    /**
     * Server-side copy from sourceBucketName/sourceKey to bucketName/objKey; any failure is logged
     * and rethrown as an application error.
     */
    @Override
    public void copyObj(String objKey, String bucketName, String sourceKey, String sourceBucketName) {
        CopyObjectRequest request = CopyObjectRequest.newBuilder()
                .bucket(bucketName)
                .key(objKey)
                .sourceBucket(sourceBucketName)
                .sourceKey(sourceKey)
                .build();
        try {
            aliClient.copyObject(request);
        } catch (Exception e) {
            log.error("拷贝文件到另外一个失败！", e);
            throw new AppException("BIZ000100119");
        }
    }

    /**
     * Collects every part of the upload across all list pages and returns them sorted by part
     * number.
     */
    private List<Part> uploaded(String uploadId, String objKey) {
        ListPartsRequest listPartsRequest = ListPartsRequest.newBuilder()
            .bucket(shardingBucketName()).key(objKey).uploadId(uploadId).build();
        List<Part> list = new ArrayList<>();
        // The paginator issues further list requests as needed, so uploads with more parts than
        // one page still return all of them.
        for (ListPartsResult result : aliClient.listPartsPaginator(listPartsRequest)) {
            for (Part p : result.parts()) {
                // Only part number and ETag are copied, which is what the complete-multipart
                // request needs.
                list.add(Part.newBuilder().partNumber(p.partNumber()).eTag(p.eTag()).build());
            }
        }
        // Pages are sorted for safety of the merge order; for example parts returned as 3, 1 then
        // 2 become 1, 2, 3.
        list.sort(Comparator.comparing(Part::partNumber));
        return list;
    }

    /**
     * Chooses a put or get request builder by the upload flag and delegates signing to presignUrl.
     */
    private List<String> preSignedUrl(PresSignedUrlArgs arg) {

        if (arg.upload()) {
            PutObjectRequest.Builder builder = PutObjectRequest.newBuilder()
                    .bucket(shardingBucketName()).key(arg.objKey());
            // Content type is set only when non-blank, so a signed put URL carries no content-type
            // constraint otherwise.
            if (StringUtils.isNotBlank(arg.contentType())) {
                builder.contentType(arg.contentType());
            }
            return presignUrl(arg, builder, PutObjectRequest.Builder::parameters,
                    (b, opt) -> Presigner.putObject(client, b.build(), opt));
        }
        GetObjectRequest.Builder builder = GetObjectRequest.newBuilder()
                .bucket(shardingBucketName()).key(arg.objKey());
        return presignUrl(arg, builder, GetObjectRequest.Builder::parameters,
                (b, opt) -> Presigner.getObject(client, b.build(), opt));
    }

    /**
     * Generic signer shared by put and get: paramApplier sets query parameters on the builder and
     * signer produces the presigned result.
     */
    private <T> List<String> presignUrl(PresSignedUrlArgs arg, T builder,
                                        BiConsumer<T, Map<String, String>> paramApplier,
                                        BiFunction<T, PresignOptions, PresignResult> signer) {
        // One expiration, taken from the base class, applies to every URL in the batch.
        PresignOptions options = PresignOptions.newBuilder()
                .expiration(expiration())
                .build();
        // The same builder instance is reused for each URL of the batch, so query parameters
        // supplied for one call are applied to it before that URL is signed.
        return batchPreUrl(arg, queryParams -> {
            // When no query parameters are given, the builder is signed as it stands.
            if (queryParams != null) {
                paramApplier.accept(builder, queryParams);
            }
            PresignResult result = signer.apply(builder, options);
            return result.url();
        });
    }
}
