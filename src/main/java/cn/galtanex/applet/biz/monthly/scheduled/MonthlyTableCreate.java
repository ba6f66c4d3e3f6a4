/*
 * Scheduled job that creates next month's tables ahead of time by calling createMonthlyTable(1).
 */
package cn.galtanex.applet.biz.monthly.scheduled;

import cn.galtanex.applet.biz.monthly.service.MonthlyTableService;
import cn.galtanex.applet.common.runner.BaseScheduling;

import jakarta.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 创建表<br/>
 * 每月27号-30号开始创建下月表，不用担心无30多少号创建不成功的问题<br/>
 *
 */
@Component
@ConditionalOnProperty(prefix = "app.mt", name = "enabled", havingValue = "true")
public class MonthlyTableCreate extends BaseScheduling {
    @Resource
    private MonthlyTableService monthlyTableService;

    @Override
    public void setParams() {
        // The expression reads as 01:00:00 on days 27 to 30. Covering several days means at least
        // days 27 and 28 fire, even in February.
        this.cron = "0 0 1 27-30 * ?";
    }

    @Override
    public void execute() {
        // 创建下个月的表
        monthlyTableService.createMonthlyTable(1);
    }
}
