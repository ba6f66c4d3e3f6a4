/*
 * Request to start a chunked upload for the file whose uuid came from chunk checking, carrying the
 * file's type, name, size and chunk layout.
 */
package cn.galtanex.applet.oss.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

/**
 * @description 分片上传请求
 **/
@Data
public class ShardingChunkRequest {

	@NotBlank
	@Schema(description = "分片检测时返回的uuid")
	private String uuid;

	@Schema(description = "文件类型")
	private String contentType;

	@Schema(description = "文件名称")
	private String fileName;

	@Schema(description = "文件大小")
	private Long fileSize;

	@Schema(description = "分片大小")
	private Long chunkSize;

	/**
	 * chunkCount is the only required number here; fileSize and chunkSize may arrive null, so code
	 * that reads them must handle their absence.
	 */
	@NotNull
	@Schema(description = "分片数量")
	private Integer chunkCount;

}
