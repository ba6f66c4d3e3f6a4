package cn.galtanex.applet.vmt.service;

import cn.galtanex.applet.vmt.model.VdsResultInfo;
import cn.galtanex.applet.vmt.model.VmtProperties;

/**
 * Supplies device details by device id and the module's VmtProperties configuration.
 */
public interface VmtBizService {

    /**
     * @description 设备信息
     * @param deviceId 设备id
     * @return cn.galtanex.applet.vmt.model.VdsResultInfo
     */
    VdsResultInfo cameraById(String deviceId);

    /**
     * @description 配置信息
     * @return cn.galtanex.applet.vmt.model.VmtProperties
     */
    VmtProperties getConfig();
}
