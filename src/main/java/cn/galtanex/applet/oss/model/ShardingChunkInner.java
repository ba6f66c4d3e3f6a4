/*
 * Chunk upload URLs extended with the storage uploadId. @JsonIgnore leaves uploadId out of JSON
 * output while code can still read it.
 */
package cn.galtanex.applet.oss.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 分片上传地址，内部带上OSS的uploadId
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class ShardingChunkInner extends ShardingChunkResponse {

	@JsonIgnore
	private String uploadId;

}
