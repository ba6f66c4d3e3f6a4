package cn.galtanex.applet.common.service;

/**
 * 数据初始化、初始化系统一些基础数据
 *
 */
public interface FrameworkInitDataService {

    /**
     * 程序加载后执行完成处理
     */
    void postConstruct();

    /**
     * 初始化系统数据
     */
    void cacheSystemData();

    /**
     * 初始化其他数据
     */
    void initSystemInfo();
}
