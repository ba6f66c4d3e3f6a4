/*
 * Maps one row of sys_dict_data through MyBatis-Plus and describes each column for OpenAPI. The
 * autoResultMap flag makes selects read the JSON label column through its type handler, which a
 * plain result mapping would skip.
 */
package cn.galtanex.applet.biz.system.entity;

import cn.galtanex.applet.common.core.base.BaseEntity;
import cn.galtanex.applet.common.core.model.I18nName;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.Setter;

/**
 * 字典数据表
 *
 */
@Getter
@Setter
@TableName(value = "sys_dict_data", autoResultMap = true)
@Schema(name="DictData", description="字典数据表")
public class DictData extends BaseEntity {

    /**
     * ASSIGN_ID has MyBatis-Plus generate an id on insert when this is unset.
     */
    @Schema(description = "字典编码id")
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private String id;

    @Schema(description = "字典排序")
    @TableField("dict_sort")
    private Integer dictSort;

    @Schema(description = "字典标签")
    @TableField("dict_label")
    private String dictLabel;

    /**
     * Stored as JSON text in dict_json_label and converted to and from I18nName by Jackson on
     * write and read.
     */
    @Schema(description = "编码名称")
    @TableField(value = "dict_json_label", typeHandler = JacksonTypeHandler.class)
    private I18nName i18nLabel;

    @Schema(description = "字典键值")
    @TableField("dict_value")
    private String dictValue;

    @Schema(description = "父值")
    @TableField("pater_value")
    private String paterValue;

    @Schema(description = "字典类型")
    @TableField("dict_type")
    private String dictType;

    @Schema(description = "第三方映射值")
    @TableField("third_mapping")
    private String thirdMapping;

    @Schema(description = "样式属性（其他样式扩展）")
    @TableField("css_class")
    private String cssClass;

    @Schema(description = "表格回显样式")
    @TableField("list_class")
    private String listClass;

    /**
     * Holds the codes Y or N as text rather than a boolean, so any other string is also storable.
     */
    @Schema(description = "是否默认;Y是 N否")
    @TableField("dict_default")
    private String dictDefault;

    /**
     * Codes 00 and 01 are kept as strings, which preserves the leading zeros that a numeric column
     * would drop.
     */
    @Schema(description = "状态;00正常 01停用")
    @TableField("data_status")
    private String dataStatus;

}
