/*
 * A no-op SingleDataHandlerService over the base device type. newInstance returns null, and
 * singleHandler and handleError do nothing.
 */
package cn.galtanex.applet.modbus.service.impl;

import cn.galtanex.applet.modbus.model.BaseReadModbusDeviceInfo;
import cn.galtanex.applet.modbus.model.CfgModbus;
import cn.galtanex.applet.modbus.service.SingleDataHandlerService;

/**
 * 子设备数据处理的空实现，不注册为 Bean：它也是 DataHandlerService，会与应用的处理类及 DefaultDataHandlerServiceImpl 相冲突
 */
public class DefaultSingleDataHandlerServiceImpl implements SingleDataHandlerService<BaseReadModbusDeviceInfo> {

    @Override
    public void singleHandler(BaseReadModbusDeviceInfo info) {

    }

    @Override
    public BaseReadModbusDeviceInfo newInstance() {
        return null;
    }

    @Override
    public void handleError(CfgModbus config, int slaveId, Throwable error) {

    }
}
