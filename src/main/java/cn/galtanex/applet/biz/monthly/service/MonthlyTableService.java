package cn.galtanex.applet.biz.monthly.service;

/**
 * Offsets count months from the current one; the shown callers pass 0 at startup and 1 from the
 * schedule.
 */
public interface MonthlyTableService {
    /**
     * 创建表
     *
     * @param add 创建多少个月的表 0:当月，1:下个月,2:下下个月
     */
    void createMonthlyTable(int add);

    /**
     * 删除创建N个月的表
     */
    void dropMonthlyTable();

    /**
     * 验证表是否存在
     *
     * @param tableName 表名称
     * @param add       偏移量
     * @return 是否存在
     */
    boolean existsTable(String tableName, int add);

}
