package cn.galtanex.applet.oss.service;

import cn.galtanex.applet.oss.model.FileUploadParams;
import cn.galtanex.applet.oss.model.FileUploadResult;

import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 文件存储服务接口
 *
 */
public interface FileStoreService<T> {

    /**
     * 上传文件至ali/s3
     *
     * @param params fileUploadParms
     * @return fileUploadResult
     */
    FileUploadResult uploadOss(FileUploadParams params);

    /**
     * 预签名URL
     *
     * @param key    文件key
     * @param upload upload true:上传 false:下载
     * @return pair
     */
    Pair<String, String> createPreSignedUrl(String key, boolean upload);

    /**
     * large bucket
     *
     * @return large bucket
     */
    String largeBucket();

    /**
     * 删除文件
     *
     * @param bucketName bucketName
     * @param key        List<key>
     */
    void deleteFiles(String bucketName, List<String> key);

    /**
     * Writes the stored object into os. The base implementation leaves os open for the caller.
     */
    void download(OutputStream os, String bucketName, String key);

    /**
     * Returns the lowercase extension, falling back to the content type subtype. A null
     * allowedExtension accepts any extension.
     */
    String fileExtension(String orgName, String contentType, final String[] allowedExtension);

    /**
     * client
     *
     * @return client
     */
    T client();
}
