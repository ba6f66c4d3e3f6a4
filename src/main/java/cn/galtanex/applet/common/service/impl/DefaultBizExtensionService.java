/*
 * Turns a stored file ID into an image address and an IP into a geographic address. showUrl hands
 * every call to the injected PicService unless that service is DefaultPicServiceImpl, in which
 * case it prefixes the configured font URL itself.
 */
package cn.galtanex.applet.common.service.impl;

import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.service.BizExtensionService;
import cn.galtanex.applet.common.service.PicService;
import cn.galtanex.applet.common.utils.OsUtil;

import jakarta.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * 默认实现
 *
 */
@Service
@ConditionalOnSingleCandidate(BizExtensionService.class)
public class DefaultBizExtensionService implements BizExtensionService {

    @Resource
    private PicService picService;
    @Resource
    private AppValue app;

    /**
     * 获取图片显示路径
     *
     * @param id 业务系统存储的文件ID
     * @return 图片访问路径
     */
    @Override
    public String showUrl(String id) {
        // A custom PicService takes over fully, including for empty or null IDs.
        if (!(this.picService instanceof DefaultPicServiceImpl)) {
            return this.picService.showUrl(id);
        }
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        String host = this.app.getFontUrl();
        // An ID that already holds the host is returned unchanged. Otherwise, with host H/ and id
        // a.png the result is H/a.png, and no separator is added.
        if (Strings.CS.contains(id, host)) {
            return id;
        }
        return host + id;
    }

    @Override
    public String geographicAddressByIp(String ip) {
        return OsUtil.getRealAddressByIp(ip);
    }
}
