/*
 * Serializable state of an in-progress chunked upload held in Redis, tying the file's MD5 and uuid
 * to the storage uploadId, object key, names and chunk layout.
 */
package cn.galtanex.applet.oss.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description 分片上传过程中缓存在Redis的文件信息
 **/
@Data
@NoArgsConstructor
public class ShardingFileCache implements Serializable {

	private String md5;

	private String uuid;

	/**
	 * 参与MD5缓存key的文件大小（不用大小判断时为0）
	 */
	private long size;

	private String uploadId;

	private String objKey;

	private String contentType;

	private String orgName;

	private String fileName;

	private String extName;

	private Long fileSize;

	private Integer chunkCount;

	private Long chunkSize;

	/**
	 * Sets only the lookup identity (md5, uuid, size); the upload fields stay null until their
	 * setters run.
	 */
	public ShardingFileCache(String md5, String uuid, long size) {
		this.md5 = md5;
		this.uuid = uuid;
		this.size = size;
	}

}
