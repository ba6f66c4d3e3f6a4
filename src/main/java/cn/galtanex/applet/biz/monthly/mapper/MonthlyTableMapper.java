package cn.galtanex.applet.biz.monthly.mapper;

import cn.galtanex.applet.biz.monthly.model.CreateTableParams;

import org.apache.ibatis.annotations.Param;

/**
 * DDL for the per-month tables; create binds its parameters under the name p.
 */
public interface MonthlyTableMapper {
    /**
     * 创建表
     *
     * @param p 参数
     */
    void createMonthlyTable(@Param("p") CreateTableParams p);

    /**
     * 删除表
     *
     * @param tableName 表名称
     */
    void dropMonthlyTable(String tableName);

    /**
     * 验证表是否存在
     *
     * @param tableName 表名称
     * @return 是否存在
     */
    boolean existsMonthlyTable(String tableName);
}
