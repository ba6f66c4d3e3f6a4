/*
 * MyBatis-Plus entity for the opt_test_item table that OptLogJobTest.setUp creates. Ids are
 * supplied by the caller (IdType.INPUT), and the @Schema description is what the log detail shows
 * for this table.
 */
package cn.galtanex.applet.opt;

import cn.galtanex.applet.common.annotation.OptLogField;
import cn.galtanex.applet.common.core.base.BaseEntity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.Setter;

/**
 * 测试中应用自己的实体：一个字段不记录日志
 */
@Getter
@Setter
@TableName("opt_test_item")
@Schema(description = "测试项")
public class OptTestItem extends BaseEntity {
    @TableId(value = "id", type = IdType.INPUT)
    private String id;
    @Schema(description = "名称")
    @TableField("name")
    private String name;
    @Schema(description = "字典id")
    @TableField("dict_id")
    private String dictId;
    /**
     * Left out of log diffs, so the change that /both makes to this column is not recorded.
     */
    @OptLogField(ignore = true)
    @TableField("secret")
    private String secret;
}
