/*
 * PicService that turns a file ID into an access URL by adding the configured fontUrl prefix.
 */
package cn.galtanex.applet.common.service.impl;

import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.service.PicService;

import jakarta.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * 默认实现：文件访问地址前缀 + 文件ID
 *
 */
@Service
@ConditionalOnSingleCandidate(PicService.class)
public class DefaultPicServiceImpl implements PicService {

    @Resource
    private AppValue app;

    @Override
    public String showUrl(String id) {
        // Null or empty IDs give null, not just the prefix.
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        String host = StringUtils.defaultString(this.app.getFontUrl());
        // The case-sensitive check avoids adding the prefix twice. With host h/, a.png becomes
        // h/a.png, while h/a.png is returned unchanged. With no host configured, the empty prefix
        // matches every ID, so the ID comes back as it is.
        return Strings.CS.startsWith(id, host) ? id : host + id;
    }
}
