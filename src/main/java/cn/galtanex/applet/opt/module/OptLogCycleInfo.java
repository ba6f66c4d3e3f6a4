/*
 * Carries the state of one logged call: the thread name, the trace id of its change session, the
 * OptLogMain header and the OptLogTableInfo entries gathered for it.
 */
package cn.galtanex.applet.opt.module;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 方法描述及当前方法体
 */
public class OptLogCycleInfo implements Serializable {

    @Schema(description = "线程名称")
    private String threadName;
    @Schema(description = "当次修改会话的唯一标识")
    private String traceId;

    @Schema(description = "修改记录 基本信息")
    private OptLogMain main;

    private List<OptLogTableInfo> items;

    /**
     * items starts as an empty list so entries can be appended without a null check; setItems may
     * still replace it.
     */
    public OptLogCycleInfo() {
        items = new ArrayList<>();
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public OptLogMain getMain() {
        return main;
    }

    public void setMain(OptLogMain main) {
        this.main = main;
    }

    public List<OptLogTableInfo> getItems() {
        return items;
    }

    public void setItems(List<OptLogTableInfo> items) {
        this.items = items;
    }
}
