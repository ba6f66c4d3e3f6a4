/*
 * Contract for turning a picture key into the address used to show it.
 */
package cn.galtanex.applet.common.service;

/**
 * 图片服务地址配置
 *
 */
public interface PicService {
    String showUrl(String key);
}
