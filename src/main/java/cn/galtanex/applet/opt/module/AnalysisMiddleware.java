/*
 * Holds the working state of one parse pass: a map from parent class to child table info, a trace
 * id and a growing list of converted table records. Set the converter before calling addTable.
 */
package cn.galtanex.applet.opt.module;

import cn.galtanex.applet.biz.opt.entity.OptLogTable;
import cn.galtanex.applet.common.utils.SnowFlake;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

/**
 * 解析中间件
 *
 */
@Getter
@Setter
public class AnalysisMiddleware {
    /**
     * 追踪号
     */
    private String logId;

    /**
     * key：父  value：子
     */
    private Map<Class<?>, List<OptLogTableInfo>> map;

    private Class<?> mainClazz;

    /**
     * 变更信息
     */
    private OptLogDiffTable diff;

    /**
     * 注解解析信息
     */
    private List<OptLogTable> tables;

    /**
     * Turns each OptLogTableInfo into an OptLogTable; while it is null, addTable silently drops
     * its input.
     */
    private Function<OptLogTableInfo, OptLogTable> fun;

    public AnalysisMiddleware(Map<Class<?>, List<OptLogTableInfo>> map){
        this.map = map;
        // A new id is drawn for each instance.
        this.logId = SnowFlake.genId();
        // Starts empty so addTable can append at once.
        this.tables = new ArrayList<>();
    }

    /**
     * 添加表信息
     * @param table 表信息
     */
    public void addTable(OptLogTableInfo table) {
        if(fun != null) {
            tables.add(fun.apply(table));
        }
    }
}
