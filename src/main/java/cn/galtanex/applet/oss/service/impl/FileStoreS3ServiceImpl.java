/*
 * Stores files in an S3-compatible service, using the synchronous S3Client for direct calls and
 * S3Presigner for signed links. Small files go up in one putObject. Large files use multipart
 * upload: shardingChunkOss starts the upload and returns one presigned URL per part, and the
 * client PUTs the parts itself. shardingUploaded then reports which parts have arrived, and
 * shardingMerge completes the upload from the cached uploadId and key. Bucket names, expiry and
 * result building come from the base service, and chunkExpiredRules adds a bucket rule that aborts
 * stale multipart uploads.
 */
package cn.galtanex.applet.oss.service.impl;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.oss.model.FileMergeRequest;
import cn.galtanex.applet.oss.model.FileUploadResult;
import cn.galtanex.applet.oss.model.OssDeleteError;
import cn.galtanex.applet.oss.model.ShardingChunkInner;
import cn.galtanex.applet.oss.model.ShardingFileCache;
import cn.galtanex.applet.oss.service.UploadBizService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import software.amazon.awssdk.awscore.presigner.PresignedRequest;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.core.sync.ResponseTransformer;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.AbortIncompleteMultipartUpload;
import software.amazon.awssdk.services.s3.model.BucketLifecycleConfiguration;
import software.amazon.awssdk.services.s3.model.CompleteMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.CompleteMultipartUploadResponse;
import software.amazon.awssdk.services.s3.model.CompletedMultipartUpload;
import software.amazon.awssdk.services.s3.model.CompletedPart;
import software.amazon.awssdk.services.s3.model.CopyObjectRequest;
import software.amazon.awssdk.services.s3.model.CreateMultipartUploadResponse;
import software.amazon.awssdk.services.s3.model.Delete;
import software.amazon.awssdk.services.s3.model.DeleteObjectsRequest;
import software.amazon.awssdk.services.s3.model.DeleteObjectsResponse;
import software.amazon.awssdk.services.s3.model.ExpirationStatus;
import software.amazon.awssdk.services.s3.model.GetBucketLifecycleConfigurationResponse;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.LifecycleRule;
import software.amazon.awssdk.services.s3.model.LifecycleRuleFilter;
import software.amazon.awssdk.services.s3.model.ListPartsRequest;
import software.amazon.awssdk.services.s3.model.ObjectIdentifier;
import software.amazon.awssdk.services.s3.model.Part;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import software.amazon.awssdk.services.s3.model.PutObjectResponse;
import software.amazon.awssdk.services.s3.model.S3Error;
import software.amazon.awssdk.services.s3.model.S3Exception;
import software.amazon.awssdk.services.s3.model.UploadPartRequest;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;
import software.amazon.awssdk.services.s3.presigner.model.GetObjectPresignRequest;
import software.amazon.awssdk.services.s3.presigner.model.PutObjectPresignRequest;
import software.amazon.awssdk.services.s3.presigner.model.UploadPartPresignRequest;

/**
 * S3实现
 */
@Slf4j
public class FileStoreS3ServiceImpl extends FileStoreBaseService<S3Client> {
    /**
     * s3Client makes the network requests and is also registered with the base class. s3Presigner
     * only signs requests locally and sends nothing.
     */
    private final S3Client s3Client;
    private final S3Presigner s3Presigner;

    public FileStoreS3ServiceImpl(OssValue oss, S3Client s3Client, S3Presigner s3Presigner, UploadBizService uploadBizService) {
        super(oss, uploadBizService);
        this.s3Client = s3Client;
        this.s3Presigner = s3Presigner;
        setClient(s3Client);
    }

    @Override
    public String upload(byte[] data, String bucketName, String key, String contentType) throws Exception {
        // The whole byte array is sent as one request body. The returned ETag goes through the
        // inherited etag helper.
        PutObjectRequest request = PutObjectRequest.builder().bucket(bucketName)
                .contentType(contentType)
                .key(key).build();
        PutObjectResponse response = s3Client.putObject(request, RequestBody.fromBytes(data));
        return this.etag(response.eTag());
    }

    /**
     * Both branches sign for largeBucket(), with expiration() as the lifetime. preUrl turns the
     * signed request into its URL string.
     */
    @Override
    public String preSignedUrl(String key, boolean upload) {
        PresignedRequest request;
        if (upload) {
            request = putUrl(key);
        } else {
            request = getUrl(key);
        }
        return preUrl(request);
    }

    /**
     * All keys go into a single DeleteObjects request. S3 lists only failed keys in errors(), so a
     * fully successful delete returns an empty list.
     */
    @Override
    public List<OssDeleteError> deletes(String bucketName, List<String> list) {
        List<ObjectIdentifier> keys = new ArrayList<>();
        for (String key : list) {
            keys.add(ObjectIdentifier.builder().key(key).build());
        }
        DeleteObjectsRequest request = DeleteObjectsRequest.builder().bucket(bucketName).delete(Delete.builder()
                .objects(keys).build()).build();
        DeleteObjectsResponse response = s3Client.deleteObjects(request);
        List<S3Error> result = response.errors();
        List<OssDeleteError> errors = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(result)) {
            for (S3Error error : result) {
                log.error("s3 delete error {}, {}", error.key(), error.message());
                this.deleteError(errors, error.key(), error.message());
            }
        }
        return errors;
    }

    @Override
    public InputStream download(String bucketName, String key) throws Exception {
        GetObjectRequest request = GetObjectRequest.builder().bucket(bucketName).key(key).build();
        // The stream reads the response body as it is consumed. The caller must close it to
        // release the underlying HTTP connection.
        return s3Client.getObject(request, ResponseTransformer.toInputStream());
    }

    /**
     * 分片上传获取urls
     */
    @Override
    public ShardingChunkInner shardingChunkOss(String objKey, String contentType, int chunkCount) {
        // The multipart upload is created in shardingBucketName() with its content type fixed
        // here. Its uploadId ties together all later part, list and complete calls.
        ShardingChunkInner result = new ShardingChunkInner();
        CreateMultipartUploadResponse createResponse = s3Client.createMultipartUpload(b -> b.bucket(shardingBucketName())
                .contentType(contentType)
                .key(objKey));
        String uploadId = createResponse.uploadId();
        // One URL is produced per part, numbered from 1; for example, chunkCount 3 gives URLs for
        // parts 1, 2 and 3.
        List<String> urlList = this.prePartUrl(objKey, uploadId, chunkCount);
        result.setUploadId(uploadId);
        result.setUrls(urlList);
        return result;
    }

    @Override
    public List<Long> shardingUploaded(String uploadId, String objKey) {
        // The listed parts are reduced to their part numbers through the inherited uploaded
        // overload.
        List<CompletedPart> parts = uploaded(uploadId, objKey);
        return this.uploaded(parts, CompletedPart::partNumber);
    }

    @Override
    public FileUploadResult shardingMerge(FileMergeRequest params) {
        // buildShardingFile resolves the uuid to a pair. Its value holds the uploadId and object
        // key needed to list and complete the parts.
        Pair<FileUploadResult, ShardingFileCache> pair = this.buildShardingFile(params.getUuid());
        ShardingFileCache cache = pair.getValue();
        List<CompletedPart> parts = uploaded(cache.getUploadId(), cache.getObjKey());
        // An empty part list means nothing arrived under this uploadId, so completion is refused
        // with BIZ000100114 before any call to S3.
        if (CollectionUtils.isEmpty(parts)) {
            throw new AppException("BIZ000100114");
        }
        // The part list is passed unchanged from uploaded. The merged object's ETag then goes to
        // mergeResult along with the pair.
        CompleteMultipartUploadRequest completeRequest = CompleteMultipartUploadRequest.builder()
                .bucket(shardingBucketName())
                .key(cache.getObjKey())
                .multipartUpload(CompletedMultipartUpload.builder().parts(parts).build())
                .uploadId(cache.getUploadId())
                .build();
        CompleteMultipartUploadResponse merge = s3Client.completeMultipartUpload(completeRequest);
        return this.mergeResult(pair, merge.eTag(), null);
    }

    @Override
    public void chunkExpiredRules(String bucketName, int days) {
        // A put replaces the bucket's whole lifecycle configuration, so the existing rules are
        // read first and carried over.
        List<LifecycleRule> rules = new ArrayList<>();
        try {
            GetBucketLifecycleConfigurationResponse res = s3Client.getBucketLifecycleConfiguration(b -> b.bucket(bucketName));
            if (res != null && res.rules() != null) {
                rules.addAll(res.rules());
            }
        } catch (S3Exception e) {
            // Any other S3 error is wrapped as BIZ000100118. Exceptions that are not S3Exception
            // propagate unchanged.
            if (!"NoSuchLifecycleConfiguration".equals(e.awsErrorDetails().errorCode())) { // 还没有生命周期规则时继续
                throw new AppException("BIZ000100118", e);
            }
        }

        // A rule is added only when no rule has the inherited ruleId. An existing rule with that
        // id is kept as it is, so a later call with another days value does not change it. The
        // empty prefix makes the rule apply to every key.
        if (rules.stream().noneMatch(r -> ruleId.equals(r.id()))) {
            LifecycleRule newRule = LifecycleRule.builder().id(ruleId)
                    .status(ExpirationStatus.ENABLED)
                    .filter(LifecycleRuleFilter.builder().prefix("").build())
                    .abortIncompleteMultipartUpload(AbortIncompleteMultipartUpload.builder().daysAfterInitiation(days).build())
                    .build();
            rules.add(newRule);
        }

        BucketLifecycleConfiguration config = BucketLifecycleConfiguration.builder()
                .rules(rules)
                .build();
        try {
            // Failures while writing the configuration are logged and become BIZ000100118, without
            // the cause attached.
            s3Client.putBucketLifecycleConfiguration(b -> b.bucket(bucketName).lifecycleConfiguration(config));
        } catch (Exception e) {
            log.error("规则设置失败", e);
            throw new AppException("BIZ000100118");
        }
    }

    @Override
    public void copyObj(String objKey, String bucketName, String sourceKey, String sourceBucketName) {
        try {
            // The copy runs server-side, so object data does not pass through this service. Any
            // failure becomes BIZ000100119.
            CopyObjectRequest copyRequest = CopyObjectRequest.builder()
                    .sourceBucket(sourceBucketName)
                    .sourceKey(sourceKey)
                    .destinationBucket(bucketName)
                    .destinationKey(objKey)
                    .build();
            s3Client.copyObject(copyRequest);
        } catch (Exception e) {
            log.error("拷贝文件到另外一个失败！", e);
            throw new AppException("BIZ000100119");
        }
    }

    /**
     * Signs a GET on largeBucket() that is valid for expiration(). Whoever holds the URL can read
     * the key until it expires.
     */
    private PresignedRequest getUrl(String key) {
        // 创建GetObjectRequest对象
        GetObjectRequest getRequest = GetObjectRequest.builder().bucket(this.largeBucket()).key(key).build();
        // 创建符合SDK版本的预签名请求对象
        GetObjectPresignRequest request = GetObjectPresignRequest.builder().signatureDuration(this.expiration())
                .getObjectRequest(getRequest).build();
        return s3Presigner.presignGetObject(request);
    }

    /**
     * Signs a PUT on largeBucket() with the same lifetime. Whoever holds the URL can write that
     * key until it expires.
     */
    private PresignedRequest putUrl(String key) {
        // 创建PutObjectRequest对象
        PutObjectRequest putRequest = PutObjectRequest.builder().bucket(this.largeBucket()).key(key).build();
        // 创建符合SDK版本的预签名请求对象
        PutObjectPresignRequest request = PutObjectPresignRequest.builder().signatureDuration(this.expiration())
                .putObjectRequest(putRequest).build();
        return s3Presigner.presignPutObject(request);
    }

    private List<String> prePartUrl(String objKey, String uploadId, Integer chunkCount) {
        // Both builders are reused across the loop. Each pass sets partNumber before build, so
        // every URL carries its own number. A blank uploadId is left off the request.
        UploadPartRequest.Builder reqBuild = UploadPartRequest.builder().bucket(this.largeBucket()).key(objKey);
        if (StringUtils.isNotBlank(uploadId)) {
            reqBuild.uploadId(uploadId);
        }
        UploadPartPresignRequest.Builder presignBuild = UploadPartPresignRequest.builder().signatureDuration(this.expiration());
        List<String> urls = new ArrayList<>();
        // Part numbers start at 1, as S3 requires. A chunkCount of 0 or less yields an empty list.
        for (int i = 1; i <= chunkCount; i++) {
            UploadPartPresignRequest r = presignBuild.uploadPartRequest(reqBuild.partNumber(i).build()).build();
            PresignedRequest pr = s3Presigner.presignUploadPart(r);
            urls.add(this.preUrl(pr));
        }
        return urls;
    }

    private List<CompletedPart> uploaded(String uploadId, String objKey) {
        ListPartsRequest listPartsRequest = ListPartsRequest.builder().bucket(this.largeBucket())
                .key(objKey)
                .uploadId(uploadId)
                .build();
        List<CompletedPart> list = new ArrayList<>();
        // The paginator fetches more ListParts pages as iteration goes on, so uploads with many
        // parts are listed in full. Each Part keeps only its ETag and number, which is all that
        // completion needs.
        for (Part p : s3Client.listPartsPaginator(listPartsRequest).parts()) {
            list.add(CompletedPart.builder().eTag(p.eTag()).partNumber(p.partNumber()).build());
        }
        // The parts are sorted by part number, giving the ascending order CompleteMultipartUpload
        // requires.
        list.sort(Comparator.comparing(CompletedPart::partNumber));
        return list;
    }

    private String preUrl(PresignedRequest request) {
        // A null signed request gives a null URL rather than an exception.
        if (request != null) {
            return request.url().toExternalForm();
        }
        return null;
    }
}
