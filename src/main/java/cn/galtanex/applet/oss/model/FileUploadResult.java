/*
 * Describes a stored file after upload: where it lives (bucket and key, URL or local path), its
 * MD5, SHA-256 and merged ETag, its size, and its original versus stored names and content type.
 */
package cn.galtanex.applet.oss.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description 文件上传结果
 **/
@Data
@NoArgsConstructor
public class FileUploadResult {

	@Schema(description = "文件ID")
	private String id;

	@Schema(description = "桶名称")
	private String bucketName;

	@Schema(description = "对象key")
	private String key;

	@Schema(description = "文件MD5（取自ETag）")
	private String md5;

	@Schema(description = "sha256")
	private String sha256;

	@Schema(description = "合并后的ETag")
	private String etag;

	@Schema(description = "文件地址")
	private String url;

	@Schema(description = "文件大小")
	private Long size;

	@Schema(description = "扩展名")
	private String extName;

	@Schema(description = "原文件名")
	private String orgName;

	@Schema(description = "存储文件名")
	private String fileName;

	@Schema(description = "文件类型")
	private String contentType;

	@Schema(description = "本地存储路径")
	private String localPath;

	/**
	 * Fills only the location and the MD5. Every other field stays null until a setter runs, so
	 * readers must not assume that size, URL or names are present.
	 */
	public FileUploadResult(String bucketName, String key, String md5) {
		this.bucketName = bucketName;
		this.key = key;
		this.md5 = md5;
	}

}
