package cn.galtanex.applet.modbus.service.impl;

import cn.galtanex.applet.modbus.model.BaseReadModbusDeviceInfo;
import cn.galtanex.applet.modbus.model.CfgModbus;
import cn.galtanex.applet.modbus.service.SingleDataHandlerService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnSingleCandidate(SingleDataHandlerService.class)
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
