/*
 * Fixed operation-log defaults: the audit field names that are never recorded and the log's own
 * tables. Both come from Set.of and List.of, so they are immutable and any change attempt throws.
 */
package cn.galtanex.applet.opt.constant;

import java.util.List;
import java.util.Set;

/**
 * 操作日志常量
 */
public class OptLogConstant {

    private OptLogConstant() {
    }

    /**
     * 默认不记录的字段（公共审计字段）
     */
    public static final Set<String> DEFAULT_EXCLUDE_FIELDS = Set.of("serialVersionUID", "createdBy", "createdTime",
            "updatedBy", "updatedTime");

    /**
     * 日志本身的表，不记录
     */
    public static final List<String> DEFAULT_EXCLUDE_TABLE = List.of("sys_opt_log_data", "sys_opt_log_table",
            "sys_opt_log_text");
}
