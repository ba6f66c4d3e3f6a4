/*
 * Result of a lookup by MD5, holding the stored file's id and size; fileSize is a primitive long,
 * so it reads as 0 when unset.
 */
package cn.galtanex.applet.oss.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @description 按MD5查到的已存文件信息（秒传）
 **/
@Data
public class FileMd5Info {

	@Schema(description = "文件ID")
	private String fileId;

	@Schema(description = "文件大小")
	private long fileSize;

}
