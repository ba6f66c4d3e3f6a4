package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 更改内容保存
 *
 */
@Data
public class OptLogDiff {
    // 名称
    @Schema(description = "名称")
    private String nm;
    // 注释
    @Schema(description = "注释")
    private String desc;
    // 旧值
    @Schema(description = "旧值")
    private String ov;
    // 新值
    @Schema(description = "新值")
    private String nv;
}
