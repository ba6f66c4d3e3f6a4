/*
 * Binds one monthly table entry: tm is the base table name, and dropTime is the negative month
 * offset whose table gets dropped.
 */
package cn.galtanex.applet.biz.monthly.properties;

public class MonthlyTableInfo {

    /**
     * 需要拆分表名称
     */
    private String tm;
    /**
     * 往前几个月的删除(负数).<br/>
     * 例如：配置-6，删除6个月前的表.<br/>
     * 为空或正数时按-6处理
     */
    private Integer dropTime;

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public Integer getDropTime() {
        return dropTime;
    }

    public void setDropTime(Integer dropTime) {
        this.dropTime = dropTime;
    }
}
