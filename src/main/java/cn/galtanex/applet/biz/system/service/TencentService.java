package cn.galtanex.applet.biz.system.service;

import cn.galtanex.applet.biz.system.vo.request.TencentMessageRequest;
import cn.galtanex.applet.biz.system.vo.request.TencentServiceRequest;

/**
 * 腾讯消息处理
 */
public interface TencentService {
    /**
     * 消息推送 微信校验
     *
     * @param params 请求参数
     * @return 响应
     */
    String receiveGet(TencentServiceRequest params);

    /**
     * 消息推送（post请求）
     *
     * @param fromMessage 解密并转换后的xml消息
     * @return 响应xml
     */
    TencentMessageRequest receivePost(TencentMessageRequest fromMessage);
}
