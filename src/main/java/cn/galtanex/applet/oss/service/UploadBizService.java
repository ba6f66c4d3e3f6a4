/*
 * Maps keys to local paths and finds stored files by hash, bucket and size.
 */
package cn.galtanex.applet.oss.service;

import cn.galtanex.applet.oss.model.FileMd5Info;

/**
 * @description 上传相关业务方法
 **/
public interface UploadBizService {

	String localPathByKey(String key);
	FileMd5Info fileInfoByMd5(String md5, String bucketName, Long fileSize);

}
