package cn.galtanex.applet.common.service;

/**
 * 兼容原始设计
 *
 */
@Deprecated
public interface PicService {

    /**
     * 获取图片显示路径
     * @param id 业务系统存储的文件ID
     * @return 图片访问路径
     */
    String showUrl(String id);
}
