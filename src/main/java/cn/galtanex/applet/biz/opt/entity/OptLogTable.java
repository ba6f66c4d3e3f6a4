/*
 * Maps one row of sys_opt_log_table through MyBatis-Plus, recording a table touched by a logged
 * operation, and the Schema annotations document the fields for OpenAPI. Each row names the table
 * (tabName, tableDesc), the key column and value of the affected record (idName, idValue), a
 * foreign key column and value, and a method id. diffMode and jsonDiff are plain strings, so a
 * JSON diff is stored and read back as raw text with no parsing here. ASSIGN_ID fills the id when
 * it is null on insert, and unlike tenant_id in OptLogData, no column here is kept out of updates.
 */
package cn.galtanex.applet.biz.opt.entity;

import cn.galtanex.applet.common.core.base.BaseEntity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 *
 *
 * 数据日志操作表记录
 *
 * sys_opt_log_table
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Schema(name = "OptLogTable", description = "数据日志操作表记录")
@TableName("sys_opt_log_table")
public class OptLogTable extends BaseEntity {

    /**
     * Same fixed serialization version id as in OptLogData; change it only when older serialized
     * forms should be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键id
     */
    @Schema(description = "主键id")
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 日志id
     */
    @Schema(description = "日志id")
    @TableField(value = "log_id")
    private String logId;

    /**
     * id值
     */
    @Schema(description = "id值")
    @TableField(value = "id_value")
    private String idValue;

    /**
     * id对应的字段
     */
    @Schema(description = "id对应的字段")
    @TableField(value = "id_name")
    private String idName;

    /**
     * 外键id值
     */
    @Schema(description = "外键id值")
    @TableField(value = "foreign_key")
    private String foreignKey;

    /**
     * 外键字段
     */
    @Schema(description = "外键字段")
    @TableField(value = "foreign_key_name")
    private String foreignKeyName;

    /**
     * 表名称
     */
    @Schema(description = "表名称")
    @TableField(value = "tab_name")
    private String tabName;

    /**
     * 方法ID
     */
    @Schema(description = "方法ID")
    @TableField(value = "method_id")
    private String methodId;

    /**
     * 表描述
     */
    @Schema(description = "表描述")
    @TableField(value = "table_desc")
    private String tableDesc;

    /**
     * 修改类型
     */
    @Schema(description = "修改类型")
    @TableField(value = "diff_mode")
    private String diffMode;

    /**
     * 对比信息
     */
    @Schema(description = "对比信息")
    @TableField(value = "json_diff")
    private String jsonDiff;

}
