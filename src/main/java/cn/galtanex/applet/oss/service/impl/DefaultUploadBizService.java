/*
 * Default UploadBizService, registered under Spring's single-candidate condition on that type. It
 * passes path lookups to the injected UploadLocalMappingService and finds no file by hash.
 */
package cn.galtanex.applet.oss.service.impl;

import cn.galtanex.applet.oss.model.FileMd5Info;
import cn.galtanex.applet.oss.service.UploadBizService;
import cn.galtanex.applet.oss.service.UploadLocalMappingService;

import jakarta.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * @description 默认值
 **/
@Service
@ConditionalOnSingleCandidate(UploadBizService.class)
public class DefaultUploadBizService implements UploadBizService {

	@Resource
	private UploadLocalMappingService uploadLocalMappingService;

	@Override
	public String localPathByKey(String key) {
		return uploadLocalMappingService.localPathByKey(key);
	}

	@Override
	public FileMd5Info fileInfoByMd5(String md5, String bucketName, Long fileSize) {
		// Returns null for every input, so no stored file is ever found.
		return null;
	}

}
