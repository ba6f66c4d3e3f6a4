package cn.galtanex.applet.biz.system.service;

import cn.galtanex.applet.biz.system.vo.request.TencentMessageRequest;

/**
 * 腾讯回调消息
 */
public interface TencentCbService {
    /**
     * 公众号消息推送
     *
     * @param fromMessage 解密并转换后的xml消息
     * @return 响应xml：若不响应，则返回null
     */
    TencentMessageRequest wechatMessage(TencentMessageRequest fromMessage);
}
