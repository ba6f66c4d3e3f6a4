/*
 * Stores files in Qiniu object storage on top of the common file-store base service. Uploads,
 * batch deletes, copies and signed links all go through one QnClient, which supplies the Auth
 * signer, the UploadManager and the BucketManager. Returned hashes pass through the inherited etag
 * helper. Delete failures for single keys are collected into OssDeleteError entries by
 * deleteError.
 */
package cn.galtanex.applet.oss.service.impl;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.oss.clients.QnClient;
import cn.galtanex.applet.oss.model.FileMergeRequest;
import cn.galtanex.applet.oss.model.FileUploadResult;
import cn.galtanex.applet.oss.model.OssDeleteError;
import cn.galtanex.applet.oss.model.ShardingChunkRequest;
import cn.galtanex.applet.oss.model.ShardingChunkResponse;
import cn.galtanex.applet.oss.service.UploadBizService;

import com.qiniu.http.Response;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.BatchStatus;
import com.qiniu.storage.model.DefaultPutRet;
import com.qiniu.util.Auth;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

/**
 * 七牛实现
 */
@Slf4j
public class FileStoreQnServiceImpl extends FileStoreBaseService<QnClient> {

    /**
     * The same instance is also registered with the base class through setClient. Every Qiniu call
     * below reads from this field.
     */
    private final QnClient qnClient;

    public FileStoreQnServiceImpl(OssValue oss, QnClient client, UploadBizService uploadBizService) {
        super(oss, uploadBizService);
        this.qnClient = client;
        setClient(client);
    }

    @Override
    public String upload(byte[] bytes, String bucketName, String key, String contentType) throws Exception {
        // The bytes are wrapped in a stream for UploadManager.put, and try-with-resources closes
        // it even if the put throws. The token is scoped to bucket plus key, so it permits writing
        // only that key.
        try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes)) {
            // 获取上传管理器
            UploadManager uploadManager = qnClient.getUploadManager();
            // 获取上传凭证
            String token = qnClient.getAuth().uploadToken(bucketName, key);
            // 上传文件并获取响应
            Response response = uploadManager.put(bis, key, token, null, contentType);
            // When the body does not parse to a DefaultPutRet, the raw body is logged and null is
            // returned in place of an etag, so callers must expect null.
            DefaultPutRet putRet = JsonUtil.toPojo(response.bodyString(), DefaultPutRet.class);
            if (putRet != null) {
                return etag(putRet.hash);
            }
            log.error("上传文件错误：{}", response.bodyString());
            return null;
        }
    }

    /**
     * Every key goes into one batch request. The returned statuses line up by index with arrays,
     * so with keys a, b and codes 200, 612 only b becomes an OssDeleteError.
     */
    @Override
    public List<OssDeleteError> deletes(String bucketName, List<String> list) {
        BucketManager manager = qnClient.getBucketManager();
        BucketManager.BatchOperations batchOperations = new BucketManager.BatchOperations();
        String[] arrays = PojoUtil.toArray(list, String.class);
        batchOperations.addDeleteOp(bucketName, arrays);
        Response response;
        BatchStatus[] statuses;
        // If the batch call or the JSON parsing fails, the error is logged and AppException
        // BIZ000100106 is thrown. No partial error list is returned in that case.
        try {
            response = manager.batch(batchOperations);
            statuses = response.jsonToObject(BatchStatus[].class);
        } catch (Exception e) {
            log.error("qn 删除失败！", e);
            throw new AppException("BIZ000100106");
        }
        List<OssDeleteError> errors = new ArrayList<>();
        for (int i = 0, length = statuses.length; i < length; i++) {
            BatchStatus status = statuses[i];
            if (status.code != 200) {
                log.error("七牛删除文件失败，{} ,{}", arrays[i], status.data.error);
                deleteError(errors, arrays[i], status.data.error);
            }
        }
        return errors;
    }

    @Override
    public String preSignedUrl(String key, boolean upload) {
        Auth auth = qnClient.getAuth();
        // Qiniu takes the lifetime in seconds, so signedExp() is multiplied by 60; for example, 30
        // becomes 1800.
        long expires = this.signedExp() * 60L;
        // For upload, the result is an upload token for largeBucket() rather than a URL. Otherwise
        // the key is appended to preSignedBaseUrl() with no separator added, then signed as a
        // private download link.
        if (upload) {
            return auth.uploadToken(largeBucket(), key, expires, null);
        }
        return auth.privateDownloadUrl(preSignedBaseUrl() + key, expires);
    }

    @Override
    public InputStream download(String bucketName, String key) throws Exception {
        throw new AppException("BIZ000100109");
    }

    @Override
    public ShardingChunkResponse shardingChunkOss(ShardingChunkRequest params, Supplier<String> keyPrefixGenerator) {
        throw new AppException("BIZ000100116");
    }

    @Override
    public List<Long> shardingUploaded(String uploadId, String objKey) {
        throw new AppException("BIZ000100116");
    }

    @Override
    public FileUploadResult shardingMerge(FileMergeRequest params) {
        throw new AppException("BIZ000100116");
    }

    @Override
    public void chunkExpiredRules(String bucketName, int days) {

    }

    @Override
    public void copyObj(String objKey, String bucketName, String sourceKey, String sourceBucketName) {
        // Qiniu takes the source first and the destination second, the reverse of this method's
        // parameters. Any failure becomes BIZ000100119.
        try {
            qnClient.getBucketManager().copy(sourceBucketName, sourceKey, bucketName, objKey);
        } catch (Exception e) {
            log.error("拷贝文件到另外一个失败！", e);
            throw new AppException("BIZ000100119");
        }
    }
}
