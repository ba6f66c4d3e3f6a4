/*
 * One failed deletion within a batch, pairing the object key or local path that failed with its
 * error message.
 */
package cn.galtanex.applet.oss.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * @description 删除失败的文件
 **/
@Data
public class OssDeleteError {

	@Schema(description = "对象key或本地路径")
	private String key;

	@Schema(description = "错误信息")
	private String message;

}
