/*
 * Holds the working state while one operation log is turned into stored rows: a map from entity
 * class to its recorded OptLogTableInfo entries, the main entity class, the OptLogDiffTable tree
 * and the OptLogTable rows built so far. The constructor draws a new id from SnowFlake.genId() and
 * starts an empty row list. addTable converts each entry with the function given to setFun, so
 * setFun has to be called first; while fun is null, addTable adds nothing.
 */
package cn.galtanex.applet.opt.module;

import cn.galtanex.applet.biz.opt.entity.OptLogTable;
import cn.galtanex.applet.common.utils.SnowFlake;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * @Description 解析中间DTO
 */
public class AnalysisMiddleware {
    /**
     * 日志ID
     */
    private String logId;

    /**
     * Taken from the constructor as given; the reference is kept as is, not copied.
     */
    private Map<Class<?>, List<OptLogTableInfo>> map;

    private Class<?> mainClazz;

    private OptLogDiffTable diff;

    private List<OptLogTable> tables;

    /**
     * 构建插入
     */
    private Function<OptLogTableInfo, OptLogTable> fun;

    public AnalysisMiddleware(Map<Class<?>, List<OptLogTableInfo>> map) {
        this.map = map;
        this.logId = SnowFlake.genId();
        this.tables = new ArrayList<>();
    }

    public void addTable(OptLogTableInfo tableInfo) {
        if (fun != null) {
            tables.add(fun.apply(tableInfo));
        }
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public Map<Class<?>, List<OptLogTableInfo>> getMap() {
        return map;
    }

    public void setMap(Map<Class<?>, List<OptLogTableInfo>> map) {
        this.map = map;
    }

    public Class<?> getMainClazz() {
        return mainClazz;
    }

    public void setMainClazz(Class<?> mainClazz) {
        this.mainClazz = mainClazz;
    }

    public OptLogDiffTable getDiff() {
        return diff;
    }

    public void setDiff(OptLogDiffTable diff) {
        this.diff = diff;
    }

    public List<OptLogTable> getTables() {
        return tables;
    }

    public void setTables(List<OptLogTable> tables) {
        this.tables = tables;
    }

    public Function<OptLogTableInfo, OptLogTable> getFun() {
        return fun;
    }

    public void setFun(Function<OptLogTableInfo, OptLogTable> fun) {
        this.fun = fun;
    }
}
