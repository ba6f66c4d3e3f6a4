/*
 * Presigned upload URLs kept in chunk order, so for a 3-chunk upload urls.get(0) uploads chunk 1
 * and urls.get(2) uploads chunk 3.
 */
package cn.galtanex.applet.oss.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * @description 分片上传地址（按分片序号排列的预签名url）
 **/
@Data
public class ShardingChunkResponse {

	@Schema(description = "分片上传的预签名url，第i个对应分片i+1")
	private List<String> urls;

}
