package cn.galtanex.applet.oss.service;

/**
 * @description 上传本地路径映射
 **/
@Deprecated
public interface UploadLocalMappingService {

	/**
	 * 获取到本地的访问路径
	 *
	 * @param key oss的标识字段
	 **/
	String localPathByKey(String key);

}
