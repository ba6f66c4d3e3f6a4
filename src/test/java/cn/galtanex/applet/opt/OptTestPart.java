package cn.galtanex.applet.opt;

import cn.galtanex.applet.common.core.base.BaseEntity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.Setter;

/**
 * 测试中应用自己的实体：没有 @TableName，表名由类名得出（opt_test_part）
 */
@Getter
@Setter
public class OptTestPart extends BaseEntity {
    /**
     * Column names are given explicitly; only the table name is left to be derived.
     */
    @TableId("id")
    private String id;
    @Schema(description = "名称")
    @TableField("name")
    private String name;
}
