package cn.galtanex.applet.common.service;

/**
 * biz扩展
 *
 */
public interface BizExtensionService {

    /**
     * 获取图片显示路径
     * @param id 业务系统存储的文件ID
     * @return 图片访问路径
     */
    String showUrl(String id);

    /**
     * 地理地址
     * @param ip ip地址
     * @return 地理地址
     */
    String geographicAddressByIp(String ip);
}
