/*
 * Request body that asks to merge the uploaded chunks of one upload, named only by its uuid, which
 * validation requires to be non-blank.
 */
package cn.galtanex.applet.oss.model;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

/**
 * @description 分片合并请求
 **/
@Data
public class FileMergeRequest {

	@NotBlank
	@Schema(description = "分片检测时返回的uuid")
	private String uuid;

}
