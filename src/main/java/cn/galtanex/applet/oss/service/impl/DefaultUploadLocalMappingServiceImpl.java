/*
 * Default UploadLocalMappingService, registered under Spring's single-candidate condition on that
 * type. It maps no key to a path.
 */
package cn.galtanex.applet.oss.service.impl;

import cn.galtanex.applet.oss.service.UploadLocalMappingService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * @description 默认值
 **/
@Service
@ConditionalOnSingleCandidate(UploadLocalMappingService.class)
public class DefaultUploadLocalMappingServiceImpl implements UploadLocalMappingService {

	@Override
	public String localPathByKey(String key) {
		// Null for every key; DefaultUploadBizService passes this value straight back.
		return null;
	}

}
