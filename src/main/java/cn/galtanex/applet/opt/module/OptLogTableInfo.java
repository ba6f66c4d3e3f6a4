/*
 * Carries one changed row for an operation log: its primary and foreign key values, table details,
 * the list of field differences and the change mode.
 */
package cn.galtanex.applet.opt.module;

import cn.galtanex.applet.opt.enums.ModeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class OptLogTableInfo {

    @Schema(description = "主键值")
    private String idValue;

    @Schema(description = "外键值")
    private String foreignId;

    @Schema(description = "表基本信息")
    private OptLogTableDetail tableDetail;

    @Schema(description = "对比信息")
    private List<OptLogDiff> diff;

    @Schema(description = "修改类型")
    private ModeEnum mode;
}
