/*
 * Supplies push configuration and camera lookup from the Spring Environment. After injection, init
 * binds app.vmt into VmtProperties and app.vmt.cameras into a map keyed by device id. cameraById
 * and getConfig then only read these fields and do no further binding, so configuration changes
 * after startup are not seen.
 */
package cn.galtanex.applet.vmt.service.impl;

import cn.galtanex.applet.vmt.model.VdsResultInfo;
import cn.galtanex.applet.vmt.model.VmtProperties;
import cn.galtanex.applet.vmt.service.VmtBizService;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * 默认推流业务：配置与摄像头均取自 application.yml 的 app.vmt（摄像头为 app.vmt.cameras.设备id）
 */
@Service
@ConditionalOnSingleCandidate(VmtBizService.class)
public class DefaultVmtBizServiceImpl implements VmtBizService {

    private static final String PREFIX = "app.vmt";

    @Resource
    private Environment environment;

    private VmtProperties config;

    private Map<String, VdsResultInfo> cameras;

    @PostConstruct
    public void init() {
        // Binder applies relaxed names, so a key such as app.vmt.exe-cmd binds to exeCmd.
        Binder binder = Binder.get(environment);
        // If app.vmt is missing, this gives a VmtProperties whose fields are all null, never a
        // null config.
        config = binder.bind(PREFIX, VmtProperties.class).orElseGet(VmtProperties::new);
        // If no cameras are configured, this gives an immutable empty map, so every lookup returns
        // null.
        cameras = binder.bind(PREFIX + ".cameras", Bindable.mapOf(String.class, VdsResultInfo.class)).orElseGet(Map::of);
    }

    @Override
    public VdsResultInfo cameraById(String deviceId) {
        // The null guard is needed because an empty Map.of map throws NullPointerException on
        // get(null).
        return deviceId == null ? null : cameras.get(deviceId);
    }

    @Override
    public VmtProperties getConfig() {
        return config;
    }
}
