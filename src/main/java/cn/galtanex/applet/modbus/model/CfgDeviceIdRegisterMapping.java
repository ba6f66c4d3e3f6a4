/*
 * Configuration for one slave: which devices begin at which register index, the register sections
 * to read, and the handler to process results, given both by name and as an instance.
 */
package cn.galtanex.applet.modbus.model;

import cn.galtanex.applet.modbus.service.DataHandlerService;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Map;

/**
 * MODBUS 配置过程中使用的 从机地址--下标设备信息的数据 结构
 */
public class CfgDeviceIdRegisterMapping {

    /**
     * Keys are register start indexes; CfgModbus.sign reads this through emptyIfNull, so a null
     * map is tolerated there.
     */
    @Schema(description = "开始下标与设备ID的属性 映射")
    private Map<Integer, CfgDeviceIndexMapping> deviceIdMap;

    /**
     * Each section gives a start address and a register count to read.
     */
    @Schema(description = "寄存器采集分组信息")
    private List<ReadBySection> sections;

    @Schema(description = "数据处理类")
    private String handleServiceName;

    /**
     * Holds the handler instance next to its name; nothing in this class derives one from the
     * other.
     */
    @Schema(description = "实现类")
    private DataHandlerService handlerService;

    public Map<Integer, CfgDeviceIndexMapping> getDeviceIdMap() {
        return deviceIdMap;
    }

    public void setDeviceIdMap(Map<Integer, CfgDeviceIndexMapping> deviceIdMap) {
        this.deviceIdMap = deviceIdMap;
    }

    public List<ReadBySection> getSections() {
        return sections;
    }

    public void setSections(List<ReadBySection> sections) {
        this.sections = sections;
    }

    public String getHandleServiceName() {
        return handleServiceName;
    }

    public void setHandleServiceName(String handleServiceName) {
        this.handleServiceName = handleServiceName;
    }

    public DataHandlerService getHandlerService() {
        return handlerService;
    }

    public void setHandlerService(DataHandlerService handlerService) {
        this.handlerService = handlerService;
    }
}
