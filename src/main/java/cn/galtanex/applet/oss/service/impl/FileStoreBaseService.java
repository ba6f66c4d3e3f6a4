/*
 * Stores files in object storage, and subclasses supply the storage client and primitives: upload,
 * batch delete, presign, download and, optionally, local saving and multipart calls. A direct
 * upload validates the name, size and extension, builds an object key, buffers the bytes and
 * hashes them, then sends them to local storage or to the bucket. A chunked upload runs in steps:
 * shardingInit checks for an existing file by MD5, or creates a Redis record keyed by uuid.
 * shardingChunkOss then opens the multipart upload and saves its uploadId, and mergeResult clears
 * both Redis keys once the subclass has finished the merge.
 */
package cn.galtanex.applet.oss.service.impl;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.function.FunctionException;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.common.utils.DateUtil;
import cn.galtanex.applet.common.utils.FileUtil;
import cn.galtanex.applet.common.utils.RedisUtil;
import cn.galtanex.applet.common.utils.SnowFlake;
import cn.galtanex.applet.oss.OssConstants;
import cn.galtanex.applet.oss.enums.OssUploadStatus;
import cn.galtanex.applet.oss.model.FileCheckRequest;
import cn.galtanex.applet.oss.model.FileCheckResponse;
import cn.galtanex.applet.oss.model.FileMd5Info;
import cn.galtanex.applet.oss.model.FileUploadParams;
import cn.galtanex.applet.oss.model.FileUploadResult;
import cn.galtanex.applet.oss.model.OssDeleteError;
import cn.galtanex.applet.oss.model.OssDeleteResult;
import cn.galtanex.applet.oss.model.PresSignedUrlArgs;
import cn.galtanex.applet.oss.model.ShardingChunkInner;
import cn.galtanex.applet.oss.model.ShardingChunkRequest;
import cn.galtanex.applet.oss.model.ShardingChunkResponse;
import cn.galtanex.applet.oss.model.ShardingFileCache;
import cn.galtanex.applet.oss.service.FileStoreService;
import cn.galtanex.applet.oss.service.UploadBizService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

@SuppressWarnings("ALL")
public abstract class FileStoreBaseService<T> implements FileStoreService<T> {

    /**
     * Supplies bucket names, base URLs and the presign expiry; several getters fall back from the
     * large-file setting to the default one.
     */
    private final OssValue oss;

    protected final UploadBizService uploadBizService;

    /**
     * Set only by subclasses through setClient; it stays null until one does.
     */
    private T client;

    protected final String ruleId = "rule-abort-chunk-expired";

    private static final Logger log = LoggerFactory.getLogger(FileStoreBaseService.class);

    public FileStoreBaseService(OssValue oss, UploadBizService uploadBizService) {
        this.oss = oss;
        this.uploadBizService = uploadBizService;
    }

    /**
     * 上传文件到OSS桶，并返回MD5
     *
     * @param data      文件数据
     * @param bucket    桶
     * @param key       文件标识
     * @param mediaType media-type
     * @return 文件的MD5
     */
    public abstract String upload(byte[] data, String bucket, String key, String mediaType) throws Exception;

    /**
     * 删除多个文件
     */
    public abstract List<OssDeleteError> deletes(String bucket, List<String> keys);

    /**
     * 获取预签名地址
     *
     * @param key    文件key
     * @param upload 是否是上传 true上传 false下载
     * @return java.lang.String
     */
    public abstract String preSignedUrl(String key, boolean upload);

    /**
     * 下载文件，返回输入流
     */
    public abstract InputStream download(String bucket, String key) throws Exception;

    /**
     * 转存到本地
     *
     * @param data  文件数据
     * @param key   文件标识
     * @param extName 扩展名
     * @return  md5, local_path
     */
    public Pair<String, String> uploadLocal(byte[] data, String key, String extName) throws Exception { return null; }

    /**
     * 已经上传的分片
     *
     * @param uploadId 唯一标识
     * @param objKey   对象key
     * @return java.util.List<java.lang.Long>
     */
    public abstract List<Long> shardingUploaded(String uploadId, String objKey);

    /**
     * 分片上传
     *
     * @param objKey 文件key
     * @param contentType 文件类型或扩展名
     * @param chunkCount  分片数量
     * @return cn.galtanex.applet.oss.model.ShardingChunkInner
     */
    public ShardingChunkInner shardingChunkOss(String objKey, String contentType, int chunkCount) { return null; }

    /**
     * 还未申请分片上传（无uploadId）时已经上传的分片：OSS上还没有，本地存储按uuid查找
     */
    protected List<Long> uploadedWithoutId(String uuid) { return new ArrayList<>(); }

    @Override
    public FileUploadResult uploadOss(FileUploadParams params) {
        MultipartFile file = params.getFile();
        String orgName = file.getOriginalFilename();

        // 检查参数，主要是文件大小和格式
        String extName = this.checkFileInfo(file, orgName, params.getMaxSize(), params.getExtension());

        // 上传
        String fileId = SnowFlake.genId();
        // With keyEqId the object name reuses fileId, otherwise a second generated id is used; a
        // blank prefix makes ossObjKey fall back to the generator or the date path.
        Triple<String, String, String> triple = Triple.of(extName, params.getKeyPrefix(), params.isKeyEqId() ? fileId : SnowFlake.genId());
        // isShow decides whether the extension is appended to the key, while fileName always
        // carries it; e.g. extension "PNG" gives fileName "<id>.png".
        String ossKey = this.ossObjKey(params.isShow(), triple, params.getKeyPrefixGenerator());
        String fileName = fileId + "." + extName.toLowerCase();

        // 判断存指定桶
        String bucketName = params.getBucketName();
        if (StringUtils.isBlank(bucketName)) {
            bucketName = this.oss.getBucketName();
        }
        String contentType = FileUtil.fileType(file.getOriginalFilename());
        String sha256 = null, localPath = null;

        String md5;
        try (InputStream is = file.getInputStream(); ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // The digest is created on every call but fed only when isSha is set, so sha256 stays
            // null otherwise.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            int cacheLength = 8192;
            byte[] buffer = new byte[cacheLength];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
                if (params.isSha()) {
                    digest.update(buffer, 0, bytesRead);
                }
            }
            // toByteArray returns a fresh copy each time, so the bytes are copied again if the
            // fallback upload runs.
            Pair<String, String> md5Path = this.uploadLocal(bos.toByteArray(), ossKey, extName);
            if (md5Path == null) {
                md5 = this.upload(bos.toByteArray(), bucketName, ossKey, contentType);
            } else {
                md5 = md5Path.getKey();
                localPath = md5Path.getValue();
            }
            if (StringUtils.isBlank(md5)) {
                // Thrown inside the try, so the catch below logs it and rethrows an exception with
                // the same code.
                throw new AppException("BIZ000100104");
            }
            if (params.isSha()) {
                sha256 = Hex.encodeHexString(digest.digest());
            }
        } catch (Exception e) {
            log.error("上传文件至OSS错误", e);
            throw new AppException("BIZ000100104");
        }

        FileUploadResult result = new FileUploadResult(bucketName, ossKey, md5);
        result.setSha256(sha256);
        result.setSize(file.getSize());
        result.setId(fileId);
        result.setExtName(extName);
        result.setOrgName(orgName);
        result.setContentType(contentType);
        result.setFileName(fileName);
        result.setLocalPath(localPath);
        return result;
    }

    @Override
    public String largeBucket() {
        // Falls back to the default bucket when no large bucket is configured; shardingInit uses
        // this for the MD5 lookup.
        String bucketName = this.oss.getLargeBucket();
        if (StringUtils.isBlank(bucketName)) {
            bucketName = this.oss.getBucketName();
        }
        return bucketName;
    }

    @Override
    public Pair<String, String> createPreSignedUrl(String objKey, boolean upload) {
        // Only uploads may have a key generated; a download with a blank key fails with
        // BIZ000100108 before any presign call.
        if (upload && StringUtils.isBlank(objKey)) {
            objKey = SnowFlake.genId();
        }
        if (StringUtils.isBlank(objKey)) {
            throw new AppException("BIZ000100108");
        }
        try {
            String url = this.preSignedUrl(objKey, upload);
            if (StringUtils.isBlank(url)) {
                log.error("预签名地址为空: {}，是否为上传{}", objKey, upload);
                throw new AppException("BIZ000100105");
            }
            // The key is returned with the URL because the caller needs the generated key when one
            // was created here.
            return Pair.of(objKey, url);
        } catch (Exception e) {
            log.error("创建预签名失败！", e);
            throw new AppException("BIZ000100105");
        }
    }

    @Override
    public void deleteFiles(String bucketName, List<String> keys) {
        // The single-argument form always throws when any key fails to delete.
        this.deleteFiles(bucketName, keys, true);
    }

    @Override
    public OssDeleteResult deleteFiles(String bucketName, List<String> keys, boolean withException) {
        // An empty or null key list is rejected before the storage call.
        if (CollectionUtils.isEmpty(keys)) {
            // 删除文件列表为空
            throw new AppException("BIZ000100120");
        }
        List<OssDeleteError> errors = this.deletes(bucketName, keys);
        // A null or empty error list from the subclass counts as success; with withException
        // false, the errors are returned instead of thrown.
        boolean success = CollectionUtils.isEmpty(errors);
        if (!success && withException) {
            // 删除文件失败
            throw new AppException("BIZ000100106");
        }
        OssDeleteResult result = new OssDeleteResult();
        result.setSuccess(success);
        result.setErrors(errors);
        return result;
    }

    @Override
    public void download(OutputStream os, String bucketName, String key) {
        // The input stream is closed by try-with-resources, but the caller's output stream is left
        // open.
        try (InputStream fis = this.download(bucketName, key)) {
            fis.transferTo(os);
        } catch (Exception e) {
            log.error("下载文件失败！", e);
            throw new AppException("BIZ000100107");
        }
    }

    @Override
    public String fileExtension(String orgName, String contentType, String[] allowedExtension) {
        return this.fileExtension(orgName, contentType, List.of(allowedExtension));
    }

    @Override
    public String fileExtension(String orgName, String contentType, List<String> allowedExtension) {
        this.checkFileName(orgName);
        // A list whose first entry is "*" accepts any extension; a null list skips the check as
        // well.
        boolean allowAll = CollectionUtils.isNotEmpty(allowedExtension) && Strings.CS.equals(allowedExtension.get(0), "*");
        String extension = FilenameUtils.getExtension(orgName);
        if (!allowAll) {
            // With no extension in the name, the MIME subtype stands in: "scan" with "image/jpeg"
            // gives "jpeg", which is then checked and lowercased.
            if (StringUtils.isEmpty(extension) && StringUtils.isNotBlank(contentType)) {
                extension = StringUtils.substringAfterLast(contentType, "/");
            }
            // The comparison ignores case, so "PDF" passes a list containing "pdf".
            if (allowedExtension != null && !Strings.CI.equalsAny(extension, allowedExtension.toArray(new String[0]))) {
                // 文件格式非法
                throw new AppException("BIZ000100102", extension);
            }
        }
        return StringUtils.lowerCase(extension);
    }

    @Override
    public FileCheckResponse shardingInit(FileCheckRequest params) {
        this.checkFileName(params.getFileName());

        // Null Boolean flags count as false.
        boolean useSize = params.getUseSize() != null && params.getUseSize();
        boolean useChunk = params.getUseChunk() != null && params.getUseChunk();

        FileMd5Info md5Info = this.uploadBizService.fileInfoByMd5(params.getMd5(),this.largeBucket(),
                useSize ? params.getFileSize() : null);
        // With useSize, a stored file whose size differs is treated as not found, so an MD5 match
        // alone is not enough.
        if (md5Info != null && useSize && md5Info.getFileSize() != params.getFileSize()) {
            md5Info = null;
        }
        FileCheckResponse result = new FileCheckResponse();
        if (md5Info == null) {
            if (useChunk) {
                this.checkChunk(result, params, useSize);
            } else {
                // Without chunking, a fresh uuid is returned but nothing is cached in Redis for
                // it.
                result.setUuid(SnowFlake.genId());
                result.setStatus(OssUploadStatus.UPLOAD_NON.getCode());
            }
        } else {
            result.setFileId(md5Info.getFileId());
            result.setStatus(OssUploadStatus.UPLOAD_SUC.getCode());
        }
        return result;
    }

    @Override
    public void shardingChunkLocal(MultipartFile file, String uuid, int index) {

    }

    @Override
    public ShardingChunkResponse shardingChunkOss(ShardingChunkRequest params, Supplier<String> keyPrefixGenerator) {
        // The Redis record must already exist from shardingInit, or chunkOssCache throws
        // BIZ000100112.
        String uuidKey = this.uuidKey(params.getUuid());
        ShardingFileCache cache = this.chunkOssCache(params, keyPrefixGenerator);
        ShardingChunkInner result = this.shardingChunkOss(cache.getObjKey(), params.getContentType(), params.getChunkCount());
        if (result != null) {
            cache.setUploadId(result.getUploadId());
            // Rewriting the record resets its one-day lifetime and stores the new object key
            // together with the uploadId used later by shardingUploaded.
            RedisUtil.setCacheObject(uuidKey, cache, Duration.ofDays(1));
        }
        return result;
    }

    @Override
    public void clearChunkCache(String uuid) {
        String uuidKey = this.uuidKey(uuid);
        ShardingFileCache cache = RedisUtil.getCacheObject(uuidKey);
        if (cache != null) {
            // Deletes by the uuid stored in the record, then the MD5 key built from the record's
            // md5 and size; this lets a later shardingInit with the same MD5 start over.
            RedisUtil.deleteKeys(uuidKey(cache.getUuid()));
            RedisUtil.deleteKeys(this.md5Key(cache.getMd5(), cache.getSize()));
        }
    }

    @Override
    public T client() {
        return this.client;
    }

    protected void setClient(T client) {
        this.client = client;
    }

    /**
     * 获取OSS预签名过期时间（单位：分钟）
     */
    protected int signedExp() {
        // Null in the configuration means 30 minutes.
        Integer exp = this.oss.getSignedExp();
        if (exp == null) {
            exp = 30;
        }
        return exp;
    }

    protected Duration expiration() {
        return Duration.ofMinutes(this.signedExp());
    }

    /**
     * 大文件上传bucketName
     * @return java.lang.String
     */
    protected String shardingBucketName() {
        // Unlike largeBucket, this has no fallback to the default bucket; buildShardingFile uses
        // it for results.
        return this.oss.getLargeBucket();
    }
    
    protected OssValue ossValue() {
        return this.oss;
    }
    
    /**
     * 分片上传，获取预签名地址用
     * @return java.lang.String
     */
    protected String preSignedBaseUrl() {
        // Falls back to the general URL when no large-file URL is set.
        String baseUrl = this.oss.getLargeUrl();
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = this.oss.getUrl();
        }
        return baseUrl;
    }

    /**
     * Helper for subclasses building the error list that deletes returns.
     */
    protected void deleteError(List<OssDeleteError> errors, String key, String message) {
        OssDeleteError er = new OssDeleteError();
        er.setKey(key);
        er.setMessage(message);
        errors.add(er);
    }

    private String checkFileInfo(MultipartFile file, String orgName, long maxSize, List<String> allowedExtension) {
        // 校验文件格式和大小
        long size = file.getSize();
        if (size > maxSize) { // 文件大小超过限制
            // The limit is reported in whole megabytes by integer division: 10485760 gives 10, and
            // 1500000 gives 1.
            throw new AppException("BIZ000100103", maxSize / 1024 / 1024);
        }
        return this.fileExtension(orgName, file.getContentType(), allowedExtension);
    }

    /**
     * 构建FileUploadResult
     * @param uuid  分片上传返回的uuid
     * @return org.apache.commons.lang3.tuple.Pair<cn.galtanex.applet.oss.model.FileUploadResult,cn.galtanex.applet.oss.model.ShardingFileCache>
     */
    protected Pair<FileUploadResult, ShardingFileCache> buildShardingFile(String uuid) {
        // Reads the record written by shardingInit and shardingChunkOss. The record is not deleted
        // here; mergeResult clears it later.
        ShardingFileCache cache = RedisUtil.getCacheObject(this.uuidKey(uuid));
        if (cache == null) {
            // 未初始化的分片文件，或Redis数据丢失
            throw new AppException("BIZ000100112");
        }
        FileUploadResult fm = new FileUploadResult(this.shardingBucketName(), cache.getObjKey(), cache.getMd5());
        // Each call generates a new id, so calling twice for one uuid yields two different ids.
        fm.setId(SnowFlake.genId());
        fm.setMd5(cache.getMd5());
        fm.setContentType(cache.getContentType());
        fm.setOrgName(cache.getOrgName());
        fm.setFileName(cache.getFileName());
        fm.setExtName(cache.getExtName());
        fm.setSize(cache.getFileSize());
        fm.setKey(cache.getObjKey());
        return Pair.of(fm, cache);
    }

    /**
     * 获取分片上传的批量预签名url
     * @param arg              参数
     * @param urlGenerator     获取预签名url
     * @return java.util.List<java.lang.String>
     */
    protected List<String> batchPreUrl(PresSignedUrlArgs arg, FunctionException<Map<String, String>, String> urlGenerator) {
        Map<String, String> queryParams = null;
        List<String> urls = new ArrayList<>();
        try {
            // Both a part count and an uploadId are needed for per-part URLs; otherwise one URL is
            // made with a null map.
            if (arg.chunkCount() != null && StringUtils.isNotBlank(arg.uploadId())) {
                queryParams = new HashMap<>();
                queryParams.put("uploadId", arg.uploadId());
                // Parts are numbered from 1, and the same map is reused with partNumber
                // overwritten. A generator that keeps the map must copy it, or every kept map ends
                // with the last number; a count of 0 gives an empty list.
                for (int i = 1; i <= arg.chunkCount(); i++) {
                    queryParams.put("partNumber", String.valueOf(i));
                    urls.add(urlGenerator.apply(queryParams));
                }
            } else {
                urls.add(urlGenerator.apply(queryParams));
            }
            return urls;
        } catch (Exception e) {
            log.error("batchPreUrl GET URL {}", e.getMessage());
            throw new AppException("BIZ000100105");
        }
    }

    protected FileUploadResult mergeResult(
            Pair<FileUploadResult, ShardingFileCache> pair, String etag, String url) {
        FileUploadResult result = pair.getKey();
        ShardingFileCache cache = pair.getValue();
        // The ETag is normalised before storing, and the chunk cache is cleared only after the
        // result is filled.
        result.setEtag(this.etag(etag));
        result.setUrl(url);
        this.clearChunkCache(cache.getUuid());
        return result;
    }

    /**
     * 处理ETAG：去除引号并转为小写
     */
    protected String etag(String etag) {
        if (StringUtils.isNotBlank(etag)) {
            // Removes every double quote and lowercases the rest: "\"ABC-2\"" becomes "abc-2"; a
            // blank or null value is returned unchanged.
            etag = RegExUtils.replaceAll(etag, "\"", "");
            etag = StringUtils.lowerCase(etag);
        }
        return etag;
    }

    protected <R> List<Long> uploaded(List<R> list, Function<R, Integer> get) {
        List<Long> result = new ArrayList<>();
        Integer v;
        for (R r : list) {
            v = get.apply(r);
            // A null part number becomes 0, so the list keeps one entry per element of the input.
            result.add((long) (v == null ? 0 : v));
        }
        return result;
    }

    /**
     * 检查分片上传状态，未上传时初始化缓存
     */
    private void checkChunk(FileCheckResponse result, FileCheckRequest params, boolean useSize) {
        // Without useSize the size is 0, so the MD5 key ignores file size: md5 "ab" gives
        // "jby:biz:fmd5:ab_0".
        long size = useSize ? params.getFileSize() : 0;
        OssUploadStatus status = null;
        String md5Key = this.md5Key(params.getMd5(), size);
        String uuid = RedisUtil.getCacheObject(md5Key);
        // A uuid whose record has expired or been cleared is treated as not uploaded, and a new
        // uuid replaces it.
        if (StringUtils.isNotBlank(uuid)) {
            String uuidKey = this.uuidKey(uuid);
            ShardingFileCache cache = RedisUtil.getCacheObject(uuidKey);
            if (cache != null) {
                status = OssUploadStatus.UPLOAD_ING;
                // Before shardingChunkOss stores an uploadId, there is no multipart upload to
                // query, so the subclass hook is used instead.
                List<Long> uploaded = cache.getUploadId() == null ? this.uploadedWithoutId(uuid)
                        : this.shardingUploaded(cache.getUploadId(), cache.getObjKey());
                result.setUploaded(uploaded);
                result.setUuid(uuid);
            }
        }
        if (status == null) { // 分片未上传
            status = OssUploadStatus.UPLOAD_NON;
            uuid = SnowFlake.genId();
            result.setUuid(uuid);
            // The MD5 key and the uuid record both last one day, so an unfinished upload can be
            // resumed within that window.
            RedisUtil.setCacheObject(md5Key, uuid, Duration.ofDays(1));
            this.chunkInitCache(params, uuid, size);
        }
        result.setStatus(status.getCode());
    }

    private String md5Key(String md5, long size) {
        return String.format("jby:biz:fmd5:%s_%d", md5, size);
    }

    private String uuidKey(String uuid) {
        return String.format("jby:biz:fuuid:%s", uuid);
    }

    /**
     * 检查fileName
     */
    private void checkFileName(String fileName) {
        // 文件名为空或长度超过100时报错
        if (StringUtils.isBlank(fileName) || fileName.length() > OssConstants.DEFAULT_FILE_NAME_LENGTH) {
            throw new AppException("BIZ000100101", OssConstants.DEFAULT_FILE_NAME_LENGTH);
        }
    }

    private ShardingFileCache chunkOssCache(ShardingChunkRequest params, Supplier<String> keyPrefixGenerator) {
        String redisKey = this.uuidKey(params.getUuid());
        ShardingFileCache cache = RedisUtil.getCacheObject(redisKey);
        if (cache == null) {
            // 未初始化的分片文件，或Redis数据丢失
            throw new AppException("BIZ000100112");
        }
        cache.setContentType(params.getContentType());
        cache.setFileSize(params.getFileSize());
        cache.setChunkCount(params.getChunkCount()); // 分片数量
        cache.setChunkSize(params.getChunkSize());
        // The object key is regenerated here, so the key from shardingInit is replaced by a new
        // one with a new name.
        this.fileKeyName(cache, params.getFileName(), keyPrefixGenerator);
        return cache;
    }

    private void chunkInitCache(FileCheckRequest params, String uuid, long size) {
        ShardingFileCache cache = new ShardingFileCache(params.getMd5(), uuid, size);
        cache.setFileSize(params.getFileSize());
        this.fileKeyName(cache, params.getFileName(), params.getKeyPrefixGenerator());
        String uuidKey = this.uuidKey(uuid);
        RedisUtil.setCacheObject(uuidKey, cache, Duration.ofDays(1));
    }

    /**
     * These fields feed buildShardingFile and the result of the merge step.
     */
    private void fileKeyName(ShardingFileCache cache, String fileName, Supplier<String> keyPrefixGenerator) {
        // 生成文件名和对象key
        cache.setOrgName(fileName);
        // A name without a dot gives an empty extension, and ossObjKey then adds no suffix.
        String suffix = StringUtils.substringAfterLast(fileName, ".");
        cache.setExtName(suffix.toLowerCase());
        String objKey = this.ossObjKey(true, Triple.of(cache.getExtName(), null, null), keyPrefixGenerator);
        // Keeps only the part after the last slash as the stored file name; with no prefix there
        // is no slash, and this yields an empty string.
        cache.setFileName(StringUtils.substringAfterLast(objKey, "/"));
        cache.setObjKey(objKey);
    }

    /**
     * oss key命名规则
     * @param useExt           是否保留扩展名
     * @param params           参数(左：扩展名，中：key前缀，右：文件名)
     * @param keyPrefixGenerator  前缀生成方法
     * @return java.lang.String
     */
    private String ossObjKey(boolean useExt, Triple<String, String, String> params, Supplier<String> keyPrefixGenerator) {
        String name = params.getRight();
        if (StringUtils.isBlank(name)) {
            name = SnowFlake.genId();
        }
        String prefix = params.getMiddle();
        if (StringUtils.isBlank(prefix)) {
            // The default prefix formats today's date with the pattern "yyyy/MM/dd", giving a date
            // path as folders.
            if (keyPrefixGenerator == null) {
                keyPrefixGenerator = () -> DateUtil.formatDate(LocalDate.now(), Strings.CS.replace("yyyy-MM-dd", "-", "/"));
            }
            prefix = keyPrefixGenerator.get();
        }
        final StringBuilder key = new StringBuilder();
        if (StringUtils.isNotBlank(prefix)) {
            key.append(prefix);
            // Avoids a doubled slash: prefix "img/" and name "42" with extension "PNG" give
            // "img/42.png", and prefix "img" gives the same key.
            if (!Strings.CS.endsWith(key, "/")) {
                key.append("/");
            }
        }
        key.append(name);
        if (useExt && StringUtils.isNotBlank(params.getLeft())) {
            key.append(".").append(params.getLeft().toLowerCase());
        }
        return key.toString();
    }
}
