/*
 * Binds the app.modbus properties into a Spring bean: two switches that turn Modbus startup and
 * periodic scanning on, a scan interval in seconds, and a retry count for failed register reads.
 */
package cn.galtanex.applet.modbus.properties;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Modbus配置
 */
@Component
@ConfigurationProperties(prefix = "app.modbus")
public class ModbusProperties {

    @Schema(description = "是否启动，主要避免本地环境启动modbus无环境的问题")
    private boolean enabled;

    @Schema(description = "是否开启扫描")
    private boolean enabledScan;

    /**
     * Has no initializer, so it stays null unless the property is bound, and callers of
     * getPeriodScan must handle null.
     */
    @Schema(description = "扫描间隔时间 秒，默认600")
    private Integer periodScan;

    /**
     * Also null when unset, like periodScan.
     */
    @Schema(description = "读取寄存器异常的时候重试次数 默认 3")
    private Integer retryTimes;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabledScan() {
        return enabledScan;
    }

    public void setEnabledScan(boolean enabledScan) {
        this.enabledScan = enabledScan;
    }

    public Integer getPeriodScan() {
        return periodScan;
    }

    public void setPeriodScan(Integer periodScan) {
        this.periodScan = periodScan;
    }

    public Integer getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(Integer retryTimes) {
        this.retryTimes = retryTimes;
    }
}
