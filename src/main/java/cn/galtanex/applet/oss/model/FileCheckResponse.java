/*
 * Answers a file check by adding an upload status, a random identifier and the indexes of chunks
 * already stored to the inherited hash info. A client can then tell which chunks it still has to
 * send.
 */
package cn.galtanex.applet.oss.model;

import cn.galtanex.applet.common.annotation.EnumField;
import cn.galtanex.applet.oss.enums.OssUploadStatus;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * @description 文件检测结果
 **/
public class FileCheckResponse extends FileMd5Info {

	@EnumField(clazz = OssUploadStatus.class)
	@Schema(description = "上传状态")
	private String status;

	@Schema(description = "随机数")
	private String uuid;

	@Schema(description = "已经上传完成的分片")
	private List<Long> uploaded;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<Long> getUploaded() {
		return uploaded;
	}

	public void setUploaded(List<Long> uploaded) {
		this.uploaded = uploaded;
	}

}
