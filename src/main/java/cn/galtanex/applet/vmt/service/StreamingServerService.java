package cn.galtanex.applet.vmt.service;

import cn.galtanex.applet.vmt.enums.SsType;

import java.util.Map;

/**
 * type() names the streaming server kind that an implementation serves.
 */
public interface StreamingServerService {

    /**
     * @description 当前流媒体服务的类型
     * @return cn.galtanex.applet.vmt.enums.SsType
     */
    SsType type();

    /**
     * @description 获取客户端流id集合
     * @return java.util.Map<java.lang.String,java.lang.Integer>
     */
    Map<String, Integer> surviveClientStreamId();

    /**
     * @description 清除流媒体服务中不用的流
     * @return void
     */
    void clearHistoryStream();
}
