/*
 * Describes the table a logged row belongs to: the trace id of the change session, a method id,
 * the table name and comment, the entity class, and the property names of the primary and foreign
 * keys. The primary key name starts as "id" and the foreign key name starts null, so a table with
 * no parent link has no foreignIdName.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * @Description 表的基本信息
 */
public class OptLogTableDetail {

    /**
     * Per the schema descriptions, traceId is the global number and methodId the request number.
     */
    @Schema(description = "全局号")
    private String traceId;

    @Schema(description = "请求号")
    private String methodId;

    @Schema(description = "表名称")
    private String tableName;

    @Schema(description = "表注释")
    private String tableDesc;

    @Schema(description = "实体类型")
    private Class<?> clazz;
    /**
     * 主键
     */
    @Schema(description = "主键")
    private String idName = "id";
    /**
     * 外键
     */
    @Schema(description = "外键")
    private String foreignIdName;

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableDesc() {
        return tableDesc;
    }

    public void setTableDesc(String tableDesc) {
        this.tableDesc = tableDesc;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getForeignIdName() {
        return foreignIdName;
    }

    public void setForeignIdName(String foreignIdName) {
        this.foreignIdName = foreignIdName;
    }
}
