/*
 * A no-op DataHandlerService, registered only under Spring's single-candidate condition on
 * DataHandlerService.
 */
package cn.galtanex.applet.modbus.service.impl;

import cn.galtanex.applet.modbus.model.CfgDeviceIndexMapping;
import cn.galtanex.applet.modbus.model.CfgModbus;
import cn.galtanex.applet.modbus.service.DataHandlerService;

import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * Modbus读取的数据处理
 */
@Service
@ConditionalOnSingleCandidate(DataHandlerService.class)
public class DefaultDataHandlerServiceImpl implements DataHandlerService {

    /**
     * Drops the register data.
     */
    @Override
    public void handleReport(Integer[] data, Map<Integer, CfgDeviceIndexMapping> mapping) {

    }

    /**
     * Drops the data for the given device id.
     */
    @Override
    public void handleReport(Integer[] data, String deviceId) {

    }

    /**
     * Read errors are ignored, with nothing logged or retried here.
     */
    @Override
    public void handleError(CfgModbus config, int slaveId, Throwable error) {

    }
}
