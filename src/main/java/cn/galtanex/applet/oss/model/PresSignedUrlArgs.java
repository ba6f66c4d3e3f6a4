/*
 * Holds the inputs for a pre-signed URL: object key, direction, and multipart upload details.
 */
package cn.galtanex.applet.oss.model;

/**
 * @description 预签名URL的参数
 **/
public record PresSignedUrlArgs(String objKey, boolean upload, String uploadId, String contentType,
								Integer chunkCount) {
	/**
	 * Fixes upload to true.
	 */
	public PresSignedUrlArgs(String objKey, String uploadId, String contentType, Integer chunkCount) {
		this(objKey, true, uploadId, contentType, chunkCount);
	}

	/**
	 * Leaves the multipart fields null.
	 */
	public PresSignedUrlArgs(String objKey, boolean upload) {
		this(objKey, upload, null, null, null);
	}
}
