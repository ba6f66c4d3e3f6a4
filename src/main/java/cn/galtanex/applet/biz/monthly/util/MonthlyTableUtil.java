package cn.galtanex.applet.biz.monthly.util;

import cn.galtanex.applet.common.utils.DateUtil;

import java.time.LocalDate;

/**
 * 按照不同表名称的规则进行处理.<br/>
 * 格式为：原表名称_年月 形如：chat_202306
 *
 */
public class MonthlyTableUtil {

    private MonthlyTableUtil() {
    }

    /**
     * 根据偏移量获取对应月份表名称.
     *
     * @param add       负数表示过去表月份，0表示当月表，大于0表示未来的表
     * @param tableName 表名称
     * @return 表名称
     */
    public static String tableName(int add, String tableName) {
        return tableName + "_" + month(add);
    }

    /**
     * 返回 202306 (年月)格式的日期
     *
     * @param add 偏移量，负数表示过去月份，0表示当月
     * @return 202306
     */
    public static String month(int add) {
        // The result depends on the current date in the system default zone. For example, offset
        // -6 during March 2024 gives 202309.
        LocalDate ld = LocalDate.now().plusMonths(add);
        return DateUtil.formatDate(ld, "yyyyMM");
    }


    /**
     * 返回 202306 (年月)格式的日期
     *
     * @param current 是否是当前月，true 当前月，false上月
     * @return 当前月 202306
     */
    public static String month(boolean current) {
        // false gives the previous month, for example 202305 during June 2023.
        return month(current ? 0 : -1);
    }
}
