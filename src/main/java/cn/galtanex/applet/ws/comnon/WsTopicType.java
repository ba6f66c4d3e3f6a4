/*
 * Names the single message-queue topic used for websocket pushes. topic() and code() both return
 * "ws_message", so the same constant works as a queue topic and as a websocket type code.
 */
package cn.galtanex.applet.ws.comnon;

import cn.galtanex.applet.mq.joint.BaseTopicType;
import cn.galtanex.applet.ws.joint.WsBaseEnum;

/**
 * websocket 主题类型
 */
public enum WsTopicType implements BaseTopicType, WsBaseEnum {

    WEB_SOCKET("ws_message", "WEB_SOCKET");

    private final String code;
    private final String name;

    WsTopicType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public String topic() {
        return this.code;
    }

    @Override
    public String code() {
        return this.code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
