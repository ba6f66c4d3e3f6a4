/*
 * Creates, drops and checks monthly tables. Each configured base name plus a month offset becomes
 * a name of the form base_yyyyMM through MonthlyTableUtil, and that name is passed to
 * MonthlyTableMapper. Create and drop walk the configured table list on every call, while
 * existsTable checks a single name.
 */
package cn.galtanex.applet.biz.monthly.service.impl;

import cn.galtanex.applet.biz.monthly.mapper.MonthlyTableMapper;
import cn.galtanex.applet.biz.monthly.model.CreateTableParams;
import cn.galtanex.applet.biz.monthly.properties.MonthlyTableInfo;
import cn.galtanex.applet.biz.monthly.properties.MonthlyTableProperties;
import cn.galtanex.applet.biz.monthly.service.MonthlyTableService;
import cn.galtanex.applet.biz.monthly.util.MonthlyTableUtil;

import jakarta.annotation.Resource;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MonthlyTableServiceImpl implements MonthlyTableService {

    @Resource
    private MonthlyTableProperties properties;

    @Resource
    private MonthlyTableMapper monthlyTableMapper;

    private static final int DEFAULT_MONTHLY = -6;
    private static final Logger log = LoggerFactory.getLogger(MonthlyTableServiceImpl.class);

    @Override
    public void createMonthlyTable(int add) {
        List<MonthlyTableInfo> tables = properties.getTables();
        if (CollectionUtils.isEmpty(tables)) {
            log.error("未设置表信息！");
            return;
        }
        for (MonthlyTableInfo table : tables) {
            String tableName = table.getTm();
            // The mapper gets both the base name and the target monthly name. For example, add 1
            // with base chat yields chat_ plus next month's yyyyMM.
            CreateTableParams params = new CreateTableParams();
            params.setTableName(tableName);
            params.setNewTableName(MonthlyTableUtil.tableName(add, tableName));
            monthlyTableMapper.createMonthlyTable(params);
        }
    }

    @Override
    public void dropMonthlyTable() {
        List<MonthlyTableInfo> tables = properties.getTables();
        if (CollectionUtils.isNotEmpty(tables)) {
            for (MonthlyTableInfo table : tables) {
                Integer dropTime = table.getDropTime();
                // Missing, zero or positive values become -6, so a value of 3 drops the table six
                // months back, while -2 drops the one two months back. Each entry names exactly
                // one month's table per run.
                if (dropTime == null || dropTime >= 0) {
                    dropTime = DEFAULT_MONTHLY;
                }
                monthlyTableMapper.dropMonthlyTable(MonthlyTableUtil.tableName(dropTime, table.getTm()));
            }
        }
    }

    @Override
    public boolean existsTable(String tableName, int add) {
        // The offset is relative to today, so existsTable(t, 0) asks about this month's table.
        return monthlyTableMapper.existsMonthlyTable(MonthlyTableUtil.tableName(add, tableName));
    }
}
