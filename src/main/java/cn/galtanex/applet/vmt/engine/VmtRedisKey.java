/*
 * Redis key templates for one-time callback tokens, each filled with the token itself.
 */
package cn.galtanex.applet.vmt.engine;

import cn.galtanex.applet.common.constant.BaseRedisKeys;

public class VmtRedisKey extends BaseRedisKeys {

    // 回调验证，推流token，格式:token-对象，有效期:签发时间+5分钟
    public static final String RTMP_TOKEN  = "jby:biz:rt:%s";

    // 回调验证，播放token，格式:token-对象，有效期:签发时间+5分钟
    public static final String PLAY_TOKEN  = "jby:biz:pt:%s";
}
