/*
 * Enumerates the upload states of a stored file, each pairing a short code with a display name.
 */
package cn.galtanex.applet.oss.enums;

/**
 * @description OSS上传状态
 **/
public enum OssUploadStatus {

	UPLOAD_NON("01", "未上传"),
	UPLOAD_ING("02", "上传中"),
	UPLOAD_SUC("03", "上传成功"),
	UPLOAD_FAILED("04", "上传失败");

	/**
	 * Codes run "01" to "04" in declaration order.
	 */
	private final String code;
	private final String name;

	OssUploadStatus(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

}
