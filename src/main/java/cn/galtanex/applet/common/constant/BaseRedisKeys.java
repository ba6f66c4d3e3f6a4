package cn.galtanex.applet.common.constant;

/**
 * redis key 定义的基类，各模块继承后定义自己的 key
 */
public class BaseRedisKeys {
}
