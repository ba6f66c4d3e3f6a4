/*
 * Carries the source table name and the target table name used when a new monthly table is created
 * from an existing table's structure. Both values are plain strings that the caller sets, and this
 * class does not check them.
 */
package cn.galtanex.applet.biz.monthly.model;

/**
 * 按月建表参数：按原表结构创建新表
 */
public class CreateTableParams {

    /**
     * 原表名称
     */
    private String tableName;

    /**
     * 新表名称（原表名称_年月）
     */
    private String newTableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getNewTableName() {
        return newTableName;
    }

    public void setNewTableName(String newTableName) {
        this.newTableName = newTableName;
    }
}
