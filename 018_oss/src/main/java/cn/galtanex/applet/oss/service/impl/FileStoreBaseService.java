/*
 * Holds the provider-independent part of file storage. Uploads are checked for size and extension,
 * given snowflake ids, read fully into memory and passed to the subclass's upload. Presigning,
 * deleting and downloading wrap the matching abstract methods. Each failure is logged and rethrown
 * as a CavException with a fixed code. Subclasses may store their client through setClient so that
 * client() returns it.
 */
package cn.galtanex.applet.oss.service.impl;

import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.common.utils.FileUtil;
import cn.galtanex.applet.common.utils.SnowFlake;
import cn.galtanex.applet.oss.OssConstants;
import cn.galtanex.applet.oss.model.FileUploadParams;
import cn.galtanex.applet.oss.model.FileUploadResult;
import cn.galtanex.applet.oss.service.FileStoreService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public abstract class FileStoreBaseService<T> implements FileStoreService<T> {

    /**
     * Supplies the fallback bucket, large bucket, signed-URL expiry and base URLs used below.
     */
    private final OssValue oss;
    /**
     * Null until a subclass calls setClient.
     */
    private T client;

    private static final Logger log = LoggerFactory.getLogger(FileStoreBaseService.class);

    public FileStoreBaseService(OssValue oss) {
        this.oss = oss;
    }

    /**
     * 上传 Oss
     *
     * @param content     文件内容
     * @param bucketName  bucketName
     * @param ossKey      oss文件key
     * @param contentType contentType
     * @return md5
     */
    abstract public String upload(byte[] content, String bucketName, String ossKey, String contentType) throws Exception;

    /**
     * 删除Oss文件
     *
     * @param bucketName bucketName
     * @param key        List<key>
     * @return 删除结果
     */
    abstract public Collection<?> deletes(String bucketName, List<String> key) throws Exception;

    /**
     * 创建预签名
     *
     * @param key    文件key
     * @param upload true 上传 false 下载
     * @return URL
     * @throws Exception Exception
     */
    abstract public String preSignedUrl(String key, boolean upload) throws Exception;

    /**
     * download
     *
     * @param bucketName bucketName
     * @param key        文件key
     * @return inputStream
     * @throws Exception Exception
     */
    abstract public InputStream download(String bucketName, String key) throws Exception;

    @Override
    public FileUploadResult uploadOss(FileUploadParams params) {
        MultipartFile file = params.getFile();
        String orgName = file.getOriginalFilename();
        // Rejects oversized files and disallowed extensions before any id is made, and returns the
        // lowercased extension.
        String extName = checkFileInfo(file, orgName, params.getMaxSize(), params.getAllowedExtension());

        // fileId names the result file. The OSS key reuses it only when keyEqId is set; otherwise
        // a second id is generated, so key and id differ.
        String fileId = SnowFlake.genId();
        String ossKey = fileId;
        if (!params.isKeyEqId()) {
            ossKey = SnowFlake.genId();
        }
        String fileName = fileId + "." + extName.toLowerCase();

        String bucketName = params.getBucketName();
        // A blank bucket in the params falls back to the configured default bucket.
        if (StringUtils.isBlank(bucketName)) {
            bucketName = oss.getBucketName();
        }
        // The extension goes on the key first and the prefix is prepended after it with no
        // separator added. For example, key 123 with extension png and prefix img/ becomes
        // img/123.png.
        if (params.isShow()) {
            ossKey = ossKey + "." + extName.toLowerCase();
        }

        if (StringUtils.isNotBlank(params.getKeyPrefix())) {
            ossKey = params.getKeyPrefix() + ossKey;
        }
        // The content type is derived from the original file name through FileUtil, not taken from
        // the multipart header.
        String contentType = FileUtil.fileType(file.getOriginalFilename());
        // 将文件内容读取到内存中
        String md5;
        String sha256 = null;
        try (
                InputStream is = file.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ) {
            // The digest is always created but fed only when isSha is true. A failure here ends in
            // the catch below like any other.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            int cacheLength = 8192;
            final byte[] buffer = new byte[cacheLength];
            int bytesRead;
            // Reads 8 KiB at a time into memory, because upload takes a byte array. Memory use
            // grows with file size, which checkFileInfo has already bounded by maxSize.
            while ((bytesRead = is.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
                if (params.isSha()) {
                    digest.update(buffer, 0, bytesRead);
                }
            }
            // The subclass returns an MD5 string, and a blank one counts as failure.
            md5 = upload(bos.toByteArray(), bucketName, ossKey, contentType);
            if (params.isSha()) {
                sha256 = Hex.encodeHexString(digest.digest());
            }
            if (StringUtils.isBlank(md5)) {
                // This throw is caught just below, logged, and replaced by a new exception with
                // the same code.
                throw new CavException("BIZ000100104");
            }
        } catch (Exception e) {
            log.error("上传文件至OSS错误", e);
            throw new CavException("BIZ000100104");
        }
        FileUploadResult result = new FileUploadResult(bucketName, ossKey, md5);
        result.setSha256(sha256);
        // Size comes from the multipart file, not from the count of bytes read.
        result.setSize(file.getSize());
        result.setId(fileId);
        result.setExtName(extName);
        result.setOrgName(orgName);
        result.setFileName(fileName);
        return result;
    }

    @Override
    public String largeBucket() {
        String bucketName = oss.getLargeBucket();
        if (StringUtils.isBlank(bucketName)) {
            bucketName = oss.getBucketName();
        }
        return bucketName;
    }

    @Override
    public Pair<String, String> createPreSignedUrl(String key, boolean upload) {
        // 上传构建key
        key = upload ? SnowFlake.genId() : key;
        // For uploads the caller's key is ignored and a fresh id is used. For downloads a blank
        // key is rejected. The returned pair is key first, then URL.
        if (StringUtils.isBlank(key)) {
            throw new CavException("BIZ000100108");
        }
        try {
            // A blank URL becomes an exception, which the catch wraps again with the same code.
            String url = preSignedUrl(key, upload);
            if (StringUtils.isBlank(url)) {
                throw new CavException("BIZ000100105");
            }
            return Pair.of(key, url);
        } catch (Exception e) {
            log.error("创建预签名失败！", e);
            throw new CavException("BIZ000100105");
        }
    }

    @Override
    public void deleteFiles(String bucketName, List<String> keys) {
        try {
            // Only the result's size is used, for logging; a null or empty result logs nothing.
            Collection<?> result = deletes(bucketName, keys);
            if (CollectionUtils.isNotEmpty(result)) {
                log.info("删除成功数量:{}", result.size());
            }
        } catch (Exception e) {
            log.error("删除文件错误！", e);
            // Unlike the other wrappers, this one keeps the cause on the thrown exception.
            throw new CavException("BIZ000100106", e);
        }
    }

    @Override
    public void download(OutputStream os, String bucketName, String key) {
        // Try-with-resources closes the subclass's stream, while the caller's OutputStream is
        // written to but left open.
        try (
                InputStream fis = download(bucketName, key);
        ) {
            fis.transferTo(os);
        } catch (Exception e) {
            log.error("下载文件失败！", e);
            throw new CavException("BIZ000100107");
        }
    }

    @Override
    public String fileExtension(String orgName, String contentType, String[] allowedExtension) {
        // A null or blank name, or one longer than 100 characters, is rejected, with the limit
        // passed as the message argument.
        if (StringUtils.isBlank(orgName) || orgName.length() > OssConstants.DEFAULT_FILE_NAME_LENGTH) {
            throw new CavException("BIZ000100101", new Object[]{OssConstants.DEFAULT_FILE_NAME_LENGTH});
        }
        String extension = FilenameUtils.getExtension(orgName);
        // If the name has no extension, the part after the last slash of the content type is used
        // instead, so image/png gives png.
        if (StringUtils.isEmpty(extension) && StringUtils.isNotBlank(contentType)) {
            extension = StringUtils.substringAfterLast(contentType, "/");
        }
        // A null list allows any extension. Matching ignores case, so JPG passes against jpg, and
        // the returned value is lowercased.
        if (allowedExtension != null && !Strings.CI.equalsAny(extension, allowedExtension)) {
            throw new CavException("BIZ000100102", new Object[]{extension});
        }
        return StringUtils.lowerCase(extension);
    }

    @Override
    public T client() {
        return client;
    }

    protected void setClient(T client) {
        this.client = client;
    }

    /**
     * 预签名过期时间
     *
     * @return 过期时间
     */
    protected int signedExp() {
        // Falls back to 30 when the setting is null.
        Integer exp = oss.getSignedExp();
        if (exp == null) {
            exp = 30;
        }
        return exp;
    }

    /**
     * 获取预签名基础地址
     *
     * @return url
     */
    protected String preSignedBaseUrl() {
        // Prefers the large URL and falls back to the general URL when it is blank.
        String baseUrl = oss.getLargeUrl();
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = oss.getUrl();
        }
        return baseUrl;
    }

    /**
     * 校验文件
     *
     * @param file       Multipartfile
     * @param orgName    originalFileName
     * @param maxSize    最大文件大小
     * @param extensions 文件后缀
     * @return 后缀名
     */
    private String checkFileInfo(MultipartFile file, String orgName, long maxSize, String[] extensions) {
        long size = file.getSize();
        if (size > maxSize) {
            // The message argument is the limit in whole megabytes by integer division, so
            // 5,242,880 bytes gives 5. The extension check that follows uses the request's content
            // type header as its fallback.
            throw new CavException("BIZ000100103", new Object[]{maxSize / 1024 / 1024});
        }
        return fileExtension(orgName, file.getContentType(), extensions);
    }

}
