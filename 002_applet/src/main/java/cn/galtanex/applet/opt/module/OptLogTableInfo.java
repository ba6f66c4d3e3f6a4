/*
 * Records one row touched by a logged call: its primary key value, its foreign key value, the
 * OptLogTableDetail of its table, the list of OptLogDiff field comparisons and the ModeEnum kind
 * of change.
 */
package cn.galtanex.applet.opt.module;

import cn.galtanex.applet.opt.enums.ModeEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * @Description 需要记录的数据
 */
public class OptLogTableInfo {
    /**
     * 唯一记录号
     */
    @Schema(description = "主键值")
    private String idValue;
    /**
     * Holds the value only; the name of the foreign key property lives in tableDetail.
     */
    @Schema(description = "外键值")
    private String foreignId;

    @Schema(description = "表基本信息")
    private OptLogTableDetail tableDetail;
    /**
     * 本次修改记录
     */
    @Schema(description = "对比信息")
    private List<OptLogDiff> diff;

    /**
     * Typed as ModeEnum here, while OptLogDiffTableChange keeps its mode as a plain String.
     */
    @Schema(description = "修改类型")
    private ModeEnum mode;

    public String getIdValue() {
        return idValue;
    }

    public void setIdValue(String idValue) {
        this.idValue = idValue;
    }

    public String getForeignId() {
        return foreignId;
    }

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    public OptLogTableDetail getTableDetail() {
        return tableDetail;
    }

    public void setTableDetail(OptLogTableDetail tableDetail) {
        this.tableDetail = tableDetail;
    }

    public List<OptLogDiff> getDiff() {
        return diff;
    }

    public void setDiff(List<OptLogDiff> diff) {
        this.diff = diff;
    }

    public ModeEnum getMode() {
        return mode;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
