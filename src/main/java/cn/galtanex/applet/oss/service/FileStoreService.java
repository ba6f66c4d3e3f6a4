/*
 * Defines the storage operations a backend with client type T offers: single uploads, pre-signed
 * URLs, deletion, download, extension checks, object copy and chunked uploads. The chunk methods
 * share the uuid that shardingInit returns in its FileCheckResponse, and shardingChunkLocal and
 * clearChunkCache take that uuid as a parameter.
 */
package cn.galtanex.applet.oss.service;

import cn.galtanex.applet.oss.model.FileCheckRequest;
import cn.galtanex.applet.oss.model.FileCheckResponse;
import cn.galtanex.applet.oss.model.FileMergeRequest;
import cn.galtanex.applet.oss.model.FileUploadParams;
import cn.galtanex.applet.oss.model.FileUploadResult;
import cn.galtanex.applet.oss.model.OssDeleteResult;
import cn.galtanex.applet.oss.model.ShardingChunkRequest;
import cn.galtanex.applet.oss.model.ShardingChunkResponse;

import java.io.OutputStream;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description Oss持久化操作
 **/
public interface FileStoreService<T> {

	FileUploadResult uploadOss(FileUploadParams params);

	Pair<String, String> createPreSignedUrl(String objKey, boolean upload);

	String largeBucket();

	void deleteFiles(String bucketName, List<String> objKeys);

	/**
	 * Unlike the two-argument overload, this one returns an OssDeleteResult.
	 */
	OssDeleteResult deleteFiles(String bucketName, List<String> objKeys, boolean detailed);

	void download(OutputStream out, String bucket, String key);

	/**
	 * 文件后缀判断
	 **/
	@Deprecated
	String fileExtension(String orgName, String contentType, String[] allowedExtension);

	/**
	 * List form of the extension check, beside the deprecated array overload.
	 */
	String fileExtension(String orgName, String contentType, List<String> allowedExtension);

	FileCheckResponse shardingInit(FileCheckRequest request);

	void shardingChunkLocal(MultipartFile chunk, String uuid, int chunkIndex);

	/**
	 * Takes the key-prefix supplier apart from the request.
	 */
	ShardingChunkResponse shardingChunkOss(ShardingChunkRequest request, Supplier<String> keyPrefixGenerator);

	FileUploadResult shardingMerge(FileMergeRequest request);

	void chunkExpiredRules(String bucketName, int days);

	void clearChunkCache(String uuid);

	void copyObj(String targetObjKey, String targetBucketName, String sourceObjKey, String sourceBucketName);

	T client();

}
