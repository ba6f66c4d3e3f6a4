package cn.galtanex.applet.ws.joint;

/**
 * verticle 枚举基类
 */
public interface WsBaseEnum {
    /**
     * 枚举的key
     * @return key值
     */
    String code();
}
