/*
 * Describes the change view for one table as a tree: a description, a map from field name to
 * display label, the change groups for this table, and ts, a list of nested nodes of the same type
 * for child tables. Every field starts null and is filled only through its setter.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

/**
 * @Description 生成数据
 */
public class OptLogDiffTable {
    /**
     * 表注释
     */
    @Schema(description = "注释")
    private String desc;
    /**
     * 字段名称 翻译
     */
    @Schema(description = "字段名称 和注释映射")
    private Map<String, String> fs;
    /**
     * 本表本次修改记录
     */
    @Schema(description = "本表本次修改记录")
    private List<OptLogDiffTableChange> cs;

    @Schema(description = "子表修改信息")
    private List<OptLogDiffTable> ts;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Map<String, String> getFs() {
        return fs;
    }

    public void setFs(Map<String, String> fs) {
        this.fs = fs;
    }

    public List<OptLogDiffTableChange> getCs() {
        return cs;
    }

    public void setCs(List<OptLogDiffTableChange> cs) {
        this.cs = cs;
    }

    public List<OptLogDiffTable> getTs() {
        return ts;
    }

    public void setTs(List<OptLogDiffTable> ts) {
        this.ts = ts;
    }
}
