package cn.galtanex.applet.common.service;

import com.baomidou.mybatisplus.extension.plugins.inner.DynamicTableNameInnerInterceptor;

import java.util.List;

/**
 * 动态表名设置
 *
 */
public interface FrameworkDynamicTableNameService {

    /**
     * 动态表名方法拦截器
     *
     * @return dynamicTableNameInnerInterceptor
     */
    DynamicTableNameInnerInterceptor getDynamicTableNameInnerInterceptor();

    /**
     * 设置需要使用的表名
     *
     * @return mybatis plus 的动态表名
     */
    List<String> tables();
}
