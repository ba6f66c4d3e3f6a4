/*
 * Database form of one slave on a bus: its address, section length, handler name, and the device
 * registers it carries.
 */
package cn.galtanex.applet.modbus.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * 数据库配置 定义从机 分段长度与设备下标
 */
public class DbDeviceSlave {

    @Schema(description = "从机地址")
    private int slaveId;

    /**
     * Primitive int, so it reads as 0 when unset; the code here does not check it.
     */
    @Schema(description = "分段长度")
    private int sectionLength;

    /**
     * Stored as a name only; CfgDeviceIdRegisterMapping holds both the name and the instance.
     */
    @Schema(description = "数据处理实现类")
    private String handleServiceName;

    /**
     * One entry per device attribute, each giving its register index and length.
     */
    @Schema(description = "设备下标")
    private List<DbDeviceRegister> indexList;

    public int getSlaveId() {
        return slaveId;
    }

    public void setSlaveId(int slaveId) {
        this.slaveId = slaveId;
    }

    public int getSectionLength() {
        return sectionLength;
    }

    public void setSectionLength(int sectionLength) {
        this.sectionLength = sectionLength;
    }

    public String getHandleServiceName() {
        return handleServiceName;
    }

    public void setHandleServiceName(String handleServiceName) {
        this.handleServiceName = handleServiceName;
    }

    public List<DbDeviceRegister> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<DbDeviceRegister> indexList) {
        this.indexList = indexList;
    }
}
