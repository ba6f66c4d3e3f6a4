package cn.galtanex.applet.common.service;

/**
 * 程序启动加载内容
 *
 */
public interface FrameworkInitRunService {
    /**
     * 自定义
     */
    default void initInfo() {
        // 自定义
    }
}
