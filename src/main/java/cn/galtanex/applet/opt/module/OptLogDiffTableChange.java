/*
 * Groups a list of maps, each from string keys to old and new value pairs, under one mode string.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 修改对象
 *
 */
@Getter
@Setter
public class OptLogDiffTableChange {
    @Schema(description = "修改类型")
    private String mode;

    /**
     * 按照一个类型，修改后
     */
    @Schema(description = "按照一个类型，修改后")
    private List<Map<String, OptLogDiffPair>> ls;
}
