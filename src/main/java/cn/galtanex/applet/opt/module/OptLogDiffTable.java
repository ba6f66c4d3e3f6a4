package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 表信息
 *
 */
@Getter
@Setter
public class OptLogDiffTable {
    // 注释
    @Schema(description = "注释")
    private String desc;
    // 注解属性说明
    @Schema(description = "字段名称 和注释映射")
    private Map<String, String> fs;
    // 修改记录
    @Schema(description = "本表本次修改记录")
    private List<OptLogDiffTableChange> cs;
    // 子表
    @Schema(description = "子表修改信息")
    private List<OptLogDiffTable> ts;
}
