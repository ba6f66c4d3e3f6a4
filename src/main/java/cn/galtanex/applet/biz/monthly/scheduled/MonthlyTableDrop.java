/*
 * Scheduled job that drops expired monthly tables early in each month through dropMonthlyTable.
 */
package cn.galtanex.applet.biz.monthly.scheduled;

import cn.galtanex.applet.biz.monthly.service.MonthlyTableService;
import cn.galtanex.applet.common.runner.BaseScheduling;

import jakarta.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 删除按月生成的表<br/>
 * 每月2-5号执行，保证可以正常删除表
 *
 */
@Component
@ConditionalOnProperty(prefix = "app.mt", name = "enabled", havingValue = "true")
public class MonthlyTableDrop extends BaseScheduling {

    @Resource
    private MonthlyTableService monthlyTableService;

    @Override
    public void setParams() {
        // The expression reads as 01:00:00 on days 2 to 5. Each run derives the expired month from
        // the run date, so all runs in one month target the same tables.
        this.cron = "0 0 1 2-5 * ?";
    }

    @Override
    public void execute() {
        monthlyTableService.dropMonthlyTable();
    }
}
