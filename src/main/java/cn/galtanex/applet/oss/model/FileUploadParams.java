/*
 * Bundles a multipart file with the options for storing it: hash computation, business ID, size
 * cap, allowed extensions, bucket, and how the object key is formed. The constructors chain so
 * every path ends in the three-argument one. That constructor sets the defaults: maxSize is
 * OssConstants.MAX_FILE_SIZE, and keyEqId and show are false. The extension list gets its default
 * only when it is first read.
 */
package cn.galtanex.applet.oss.model;

import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.oss.OssConstants;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description 文件上传参数
 **/
public class FileUploadParams {

	@Schema(description = "文件")
	private MultipartFile file;

	@Schema(description = "是否计算sha256")
	private boolean sha;

	@Schema(description = "业务ID")
	private String bizId;

	@Schema(description = "文件最大")
	private long maxSize;

	/**
	 * If this is null or empty, the defaults replace it on the first getExtension call.
	 */
	@Schema(description = "自己设置 允许的后缀 *表示不限制")
	private List<String> extension;

	@Schema(description = "桶名称，不传入则取配置里的")
	private String bucketName;

	@Schema(description = "是否让key和ID 一样，简单化")
	private boolean keyEqId;

	@Schema(description = "直接显示，即key后面是不是带后缀")
	private boolean show;

	@Deprecated
	@Schema(description = "key前面的前缀，用于分层、隔离等")
	private String keyPrefix;

	@Schema(description = "key前面的前缀函数")
	private Supplier<String> keyPrefixGenerator;

	/**
	 * Same as the three-argument bizId form with sha off.
	 */
	public FileUploadParams(MultipartFile file, String bizId) {
		this(file, bizId, false);
	}

	/**
	 * Passes a null extension list, so getExtension later yields the defaults. bizId is set only
	 * after the chained constructor has run.
	 */
	public FileUploadParams(MultipartFile file, String bizId, boolean sha) {
		this(file, sha, null);
		this.bizId = bizId;
	}

	public FileUploadParams(MultipartFile file, boolean sha, List<String> allowedExtension) {
		this.file = file;
		this.sha = sha;
		this.extension = allowedExtension;
		this.maxSize = OssConstants.MAX_FILE_SIZE;
		this.keyEqId = false;
		this.show = false;
	}

	public MultipartFile getFile() {
		return file;
	}

	public void setFile(MultipartFile file) {
		this.file = file;
	}

	public boolean isSha() {
		return sha;
	}

	public void setSha(boolean sha) {
		this.sha = sha;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public List<String> getExtension() {
		// CollectionUtils.isEmpty catches both null and an empty list, so setExtension with an
		// empty list also falls back to the defaults. The field is overwritten, so later calls
		// return that same list.
		if (CollectionUtils.isEmpty(extension)) {
			// 避免null后续以list处理，故到此转换
			this.extension = PojoUtil.arrayToList(OssConstants.DEFAULT_EXTENSION);
		}
		return extension;
	}

	public void setExtension(List<String> extension) {
		this.extension = extension;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public boolean isKeyEqId() {
		return keyEqId;
	}

	public void setKeyEqId(boolean keyEqId) {
		this.keyEqId = keyEqId;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	@Deprecated
	public String getKeyPrefix() {
		return keyPrefix;
	}

	@Deprecated
	public void setKeyPrefix(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}

	public Supplier<String> getKeyPrefixGenerator() {
		return keyPrefixGenerator;
	}

	public void setKeyPrefixGenerator(Supplier<String> keyPrefixGenerator) {
		this.keyPrefixGenerator = keyPrefixGenerator;
	}

}
