/*
 * Keeps a static cache of gateway configs keyed by id and syncs a ModbusFactory with each fresh
 * load. New ids are added, ids whose sign() changed are updated, and ids that are gone are
 * removed. initLoad uses the factory passed in, while checkForChanges uses the singleton. The
 * cache is static, so every instance shares it.
 */
package cn.galtanex.applet.modbus.service.impl;

import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.modbus.factory.ModbusFactory;
import cn.galtanex.applet.modbus.model.CfgModbus;
import cn.galtanex.applet.modbus.service.ModbusDataService;
import cn.galtanex.applet.modbus.service.ModbusLoadService;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * modbus初始化
 */
@Service
public class ModbusLoadServiceImpl implements ModbusLoadService {

    @Resource
    private ModbusDataService modbusDataService;

    private static final Logger log = LoggerFactory.getLogger(ModbusLoadServiceImpl.class);

    /**
     * 本地保存 modbus 配置信息缓存
     */
    private static final Map<String, CfgModbus> CONFIG_CACHE = new ConcurrentHashMap<>();

    @Override
    public void initLoad(ModbusFactory taskFactory) {
        // create only turns on the startup log; an already filled cache is synced as in a check.
        reload(taskFactory, true);
    }

    @Override
    public void checkForChanges() {
        reload(ModbusFactory.getInstance(), false);
    }

    private void reload(ModbusFactory taskFactory, boolean create) {
        // 获取最新配置信息
        List<CfgModbus> list = modbusDataService.initModbusConfig();
        if (create && CollectionUtils.isNotEmpty(list)) {
            log.info("加载初始配置完成，网关数量: {}", list.size());
        }
        Map<String, CfgModbus> latestConfigs = PojoUtil.toMap(list, CfgModbus::getId);
        for (Map.Entry<String, CfgModbus> entry : latestConfigs.entrySet()) {
            String id = entry.getKey();
            CfgModbus config = entry.getValue();
            if (CONFIG_CACHE.containsKey(id)) {
                // 这个值如果不一样则重启
                if (!Strings.CS.equals(config.sign(), CONFIG_CACHE.get(id).sign())) {
                    // The cache is updated before the factory call, so if updateModbus throws,
                    // later checks see the same sign and do not retry.
                    CONFIG_CACHE.put(id, config);
                    taskFactory.updateModbus(config);
                }
            } else {
                // Also cached before addModbus runs.
                CONFIG_CACHE.put(id, config);
                // 新增
                taskFactory.addModbus(config);
            }
        }
        // 比较后需要删除的
        CONFIG_CACHE.keySet().removeIf(id -> {
            // Stale ids are removed from the factory inside the predicate. An empty load removes
            // every running gateway.
            if (!latestConfigs.containsKey(id)) {
                taskFactory.removeModbus(id);
                return true;
            }
            return false;
        });
    }
}
