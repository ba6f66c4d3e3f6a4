/*
 * Groups changes of one kind for a table: mode names the kind as a plain string, and each map in
 * ls keys a field name to its OptLogDiffPair; both fields start null.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

/**
 * @Description 本表，修改信息
 */
public class OptLogDiffTableChange {
    @Schema(description = "修改类型")
    private String mode;
    @Schema(description = "按照一个类型，修改后")
    private List<Map<String, OptLogDiffPair>> ls;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public List<Map<String, OptLogDiffPair>> getLs() {
        return ls;
    }

    public void setLs(List<Map<String, OptLogDiffPair>> ls) {
        this.ls = ls;
    }
}
