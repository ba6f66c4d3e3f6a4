/*
 * Describes one entity table in an operation log: the ids it belongs to, its name, comment and
 * entity class, and its key columns. The primary key name defaults to id, while the foreign key
 * has no default.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 操作日志数据
 *
 */
@Data
public class OptLogTableDetail {

    // 全局号
    @Schema(description = "全局号")
    private String traceId;
    // 请求号
    @Schema(description = "请求号")
    private String methodId;

    // 表
    @Schema(description = "表名称")
    private String tableName;
    @Schema(description = "表注释")
    private String tableDesc;
    @Schema(description = "实体类型")
    private Class<?> clazz;

    // 主键字段名
    @Schema(description = "主键")
    private String idName = "id";

    // 外键字段
    @Schema(description = "外键")
    private String foreignIdName;
}
