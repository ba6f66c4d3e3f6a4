/*
 * Holds one old value and one new value as strings for a change comparison.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.Setter;

/**
 * 对比结果
 *
 */
@Getter
public class OptLogDiffPair {

    public OptLogDiffPair() {}

    /**
     * Arguments come old first, then new.
     */
    public OptLogDiffPair(String ov, String nv) {
        this.nv = nv;
        this.ov = ov;
    }

    /**
     * 原始值
     */
    @Schema(description = "原始值")
    @Setter
    private String ov;
    /**
     * 新值
     */
    @Schema(description = "新值")
    @Setter
    private String nv;
}
