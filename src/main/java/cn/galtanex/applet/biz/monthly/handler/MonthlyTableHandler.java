/*
 * Rewrites each configured base table name to its monthly form, the base name plus an underscore
 * plus yyyyMM, whenever MyBatis-Plus asks for a table name. The month comes from a per-thread
 * value set by the static methods and falls back to the current month when that value is unset.
 */
package cn.galtanex.applet.biz.monthly.handler;

import cn.galtanex.applet.biz.monthly.util.MonthlyTableUtil;

import com.baomidou.mybatisplus.extension.plugins.handler.TableNameHandler;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MonthlyTableHandler implements TableNameHandler {

    private final List<String> tableNames;

    /**
     * This field is static, so all handler instances share it. A value left on a pooled thread
     * would steer later queries on that thread, which is why removeData must follow use.
     */
    private static final ThreadLocal<String> MONTH_DATA = new ThreadLocal<>();

    public MonthlyTableHandler(List<String> tableNames) {
        this.tableNames = tableNames;
    }

    /**
     * <p>动态表根据指定月份生成.</p>
     * <p>默认使用当前月份</p>
     * <p>添加了{@link cn.galtanex.applet.common.annotation.MonthlyTable}的方法，按照方法上的配置</p>
     * <p> 提供了如下几个方法</p>
     * <ol>
     *     <li>{@link #setData()}当前月份</li>
     *     <li>{@link #setLast()}上个月</li>
     *     <li>{@link #select(int)}指定月份</li>
     *     <li>{@link #removeData()} 清除按月表</li>
     * </ol>
     *
     * @param sql           SQL
     * @param tableName     表名称
     * @return String
     */
    @Override
    public String dynamicTableName(String sql, String tableName) {
        // 按照表名称进行替换
        if (tableNames.contains(tableName)) {
            // A blank or unset value means the current month. For example, after select(-1), a
            // query on a configured table chat becomes chat_ followed by the previous month in
            // yyyyMM.
            String month = MONTH_DATA.get();
            if (StringUtils.isBlank(month)) {
                month = MonthlyTableUtil.month(true);
            }
            tableName = tableName + "_" + month;
        }
        return tableName;
    }

    /**
     * 按当前表查询
     */
    public static void setData() {
        MONTH_DATA.set(MonthlyTableUtil.month(true));
    }

    /**
     * 按照上月表查询
     */
    public static void setLast() {
        MONTH_DATA.set(MonthlyTableUtil.month(false));
    }

    /**
     * 按照对应偏移量表查询
     *
     * @param offset 偏移量(当月0,-1为上月)
     */
    public static void select(int offset) {
        MONTH_DATA.set(MonthlyTableUtil.month(offset));
    }

    /**
     * 清除按月表
     */
    public static void removeData() {
        MONTH_DATA.remove();
    }
}
