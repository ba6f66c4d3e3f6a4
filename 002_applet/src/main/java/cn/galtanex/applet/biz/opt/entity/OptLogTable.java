/*
 * Persists one changed row of a logged operation to sys_opt_log_table. Each instance holds the
 * row's id value and id column, its foreign key value and column, the table name, description and
 * method id, the change mode code, and that row's diff as JSON. OptLogServiceImpl.initTableInfo
 * fills one instance per analysed table item and sets logId to the same id that the OptLogData
 * record gets. The rows are then saved together with saveBatch. The getters and setters only hold
 * values; no field is checked.
 */
package cn.galtanex.applet.biz.opt.entity;

import cn.galtanex.applet.common.core.base.BaseEntity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 数据日志操作表记录
 */
@TableName("sys_opt_log_table")
@Schema(name = "OptLogTable", description = "数据日志操作表记录")
public class OptLogTable extends BaseEntity {

    /**
     * initTableInfo leaves this null, so with IdType.ASSIGN_ID MyBatis-Plus generates the key when
     * the row is inserted.
     */
    @Schema(description = "主键id")
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * Holds the id that AnalysisMiddleware supplied for the whole call, so every row from one
     * saveLog call carries the same value and can be joined to its OptLogData and OptLogText
     * records.
     */
    @Schema(description = "日志id")
    @TableField(value = "log_id")
    private String logId;

    /**
     * Taken from the item itself, while the column name in idName comes from the item's table
     * detail.
     */
    @Schema(description = "id值")
    @TableField(value = "id_value")
    private String idValue;

    @Schema(description = "id对应的字段")
    @TableField(value = "id_name")
    private String idName;

    /**
     * Filled from the item's foreign id, with the matching column name in foreignKeyName taken
     * from the table detail.
     */
    @Schema(description = "外键id值")
    @TableField(value = "foreign_key")
    private String foreignKey;

    @Schema(description = "外键字段")
    @TableField(value = "foreign_key_name")
    private String foreignKeyName;

    @Schema(description = "表名称")
    @TableField(value = "tab_name")
    private String tabName;

    @Schema(description = "方法ID")
    @TableField(value = "method_id")
    private String methodId;

    @Schema(description = "表描述")
    @TableField(value = "table_desc")
    private String tableDesc;

    /**
     * Stores only the code of the item's mode, not the mode object.
     */
    @Schema(description = "修改类型")
    @TableField(value = "diff_mode")
    private String diffMode;

    /**
     * JSON of this single row's diff; the diffs for the whole call are kept separately in
     * OptLogText.
     */
    @Schema(description = "对比信息")
    @TableField(value = "json_diff")
    private String jsonDiff;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getIdValue() {
        return idValue;
    }

    public void setIdValue(String idValue) {
        this.idValue = idValue;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(String foreignKey) {
        this.foreignKey = foreignKey;
    }

    public String getForeignKeyName() {
        return foreignKeyName;
    }

    public void setForeignKeyName(String foreignKeyName) {
        this.foreignKeyName = foreignKeyName;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getTableDesc() {
        return tableDesc;
    }

    public void setTableDesc(String tableDesc) {
        this.tableDesc = tableDesc;
    }

    public String getDiffMode() {
        return diffMode;
    }

    public void setDiffMode(String diffMode) {
        this.diffMode = diffMode;
    }

    public String getJsonDiff() {
        return jsonDiff;
    }

    public void setJsonDiff(String jsonDiff) {
        this.jsonDiff = jsonDiff;
    }
}
