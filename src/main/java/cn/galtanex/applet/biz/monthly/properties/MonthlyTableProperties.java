/*
 * Binds the app.mt configuration prefix into a list of monthly-split table settings. When no
 * app.mt.tables entries are configured, Spring never calls the setter, so getTables returns null.
 */
package cn.galtanex.applet.biz.monthly.properties;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 按月动态表配置（app.mt）
 */
@Component
@ConfigurationProperties(prefix = "app.mt")
public class MonthlyTableProperties {

    /**
     * 需要按月拆分的表
     */
    private List<MonthlyTableInfo> tables;

    public List<MonthlyTableInfo> getTables() {
        return tables;
    }

    public void setTables(List<MonthlyTableInfo> tables) {
        this.tables = tables;
    }
}
