/*
 * Enables monthly table splitting when app.mt.enabled is true. It reads the configured base table
 * names and registers a MyBatis-Plus dynamic table name interceptor built on MonthlyTableHandler.
 * It then drops the expired month's tables and creates the current month's tables through
 * MonthlyTableService.
 */
package cn.galtanex.applet.biz.monthly.config;

import cn.galtanex.applet.biz.monthly.handler.MonthlyTableHandler;
import cn.galtanex.applet.biz.monthly.properties.MonthlyTableInfo;
import cn.galtanex.applet.biz.monthly.properties.MonthlyTableProperties;
import cn.galtanex.applet.biz.monthly.service.MonthlyTableService;
import cn.galtanex.applet.common.service.FrameworkInitRunService;
import cn.galtanex.applet.common.utils.PojoUtil;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.DynamicTableNameInnerInterceptor;

import jakarta.annotation.Resource;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * 配置按月动态表.<br/>
 * 设置条件{@code  app.mt.enabled=true}时，开启
 *
 */
@Configuration
@ConditionalOnProperty(prefix = "app.mt", name = "enabled", havingValue = "true")
public class MonthlyTableConfiguration implements FrameworkInitRunService {

    private static final Logger log = LoggerFactory.getLogger(MonthlyTableConfiguration.class);

    @Resource
    private MonthlyTableProperties monthlyTableProperties;
    @Resource
    private MybatisPlusInterceptor mybatisPlusInterceptor;
    @Resource
    private MonthlyTableService monthlyTableService;

    @Override
    public void initInfo() {
        List<MonthlyTableInfo> tableInfos = monthlyTableProperties.getTables();
        // With no tables configured, the method stops here, so no interceptor is registered and no
        // table is created or dropped.
        if (CollectionUtils.isEmpty(tableInfos)) {
            log.error("未配置需要月份动态生成表的信息");
            return;
        }


        // The handler receives only the tm base names, and queries on any other table keep their
        // names unchanged.
        List<String> list = PojoUtil.toList(tableInfos, MonthlyTableInfo::getTm);

        // 开启按月动态表支持
        DynamicTableNameInnerInterceptor interceptor = new DynamicTableNameInnerInterceptor(new MonthlyTableHandler(list));
        // The interceptor is registered before the drop and create calls. createMonthlyTable(0)
        // then makes the current month's tables, which the handler rewrites to by default.
        mybatisPlusInterceptor.addInnerInterceptor(interceptor);

        // 删除过期的表
        monthlyTableService.dropMonthlyTable();

        // 生成表
        monthlyTableService.createMonthlyTable(0);
    }
}
