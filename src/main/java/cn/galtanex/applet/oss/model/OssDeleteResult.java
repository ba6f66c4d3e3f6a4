/*
 * Outcome of a batch delete: one flag for the whole batch, plus the entries that could not be
 * deleted.
 */
package cn.galtanex.applet.oss.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

/**
 * @description 批量删除结果
 **/
@Data
public class OssDeleteResult {

	@Schema(description = "是否全部删除成功")
	private boolean success;

	@Schema(description = "删除失败的文件")
	private List<OssDeleteError> errors;

}
