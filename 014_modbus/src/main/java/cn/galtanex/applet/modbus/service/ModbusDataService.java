/*
 * Turns loaded Modbus device records into polling configuration, one CfgModbus per record.
 * initModbusConfig calls loadModbusConfigs, gives each record an id, and converts its buses into a
 * TreeMap ordered by bus number, each holding a TreeMap of slave id to register mapping. For each
 * slave, registerMapping keys the register entries by register index and groups the indices into
 * read sections through sections, which uses ModbusUtil.section. Implementers supply
 * loadModbusConfigs; the other steps are defaults.
 */
package cn.galtanex.applet.modbus.service;

import cn.galtanex.applet.modbus.model.CfgDeviceIdRegisterMapping;
import cn.galtanex.applet.modbus.model.CfgDeviceIndexMapping;
import cn.galtanex.applet.modbus.model.CfgModbus;
import cn.galtanex.applet.modbus.model.CfgModbusBus;
import cn.galtanex.applet.modbus.model.DbDeviceBus;
import cn.galtanex.applet.modbus.model.DbDeviceModbus;
import cn.galtanex.applet.modbus.model.DbDeviceRegister;
import cn.galtanex.applet.modbus.model.DbDeviceSlave;
import cn.galtanex.applet.modbus.model.ReadBySection;
import cn.galtanex.applet.modbus.util.ModbusUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 参数加载服务接口
 */
public interface ModbusDataService {

    /**
     * 加载配置
     */
    List<DbDeviceModbus> loadModbusConfigs();

    /**
     * 初始化ModbusConfig参数
     */
    default List<CfgModbus> initModbusConfig() {
        List<DbDeviceModbus> configs = loadModbusConfigs();
        List<CfgModbus> list = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(configs)) {
            for (DbDeviceModbus config : configs) {
                CfgModbus cfg = new CfgModbus();
                if (StringUtils.isBlank(config.getId())) {
                    // With no stored id, the key is the ip with dots turned into dashes plus "-"
                    // and the port, so ip a.b.c.d on port 502 gives "a-b-c-d-502".
                    cfg.setId(ModbusUtil.modbusKey(config.getIp(), config.getPort()));
                } else {
                    cfg.setId(config.getId());
                }
                cfg.setIp(config.getIp());
                cfg.setPort(config.getPort());
                Map<Integer, CfgModbusBus> busSlave = convBusSlave(config.getBusSlave());
                // A null result means the record had no buses, so busSlave is left unset instead
                // of being set to null.
                if (busSlave != null) {
                    cfg.setBusSlave(busSlave);
                }
                list.add(cfg);
            }
        }
        return list;
    }

    /**
     * 数据分段
     * @param indexList 索引
     * @param length 字长
     * @param sectionLength 分段长度
     * @return 分段记录
     */
    default List<ReadBySection> sections(List<Integer> indexList, int length, int sectionLength) {
        // Uses offset 0 and multiple 1, so section start addresses are the register indices
        // themselves.
        return ModbusUtil.section(indexList, length, sectionLength);
    }

    /**
     * Returns null, not an empty map, for a missing or empty list. Buses with no slaves are left
     * out, and a repeated bus number or slave id replaces the earlier entry.
     */
    private Map<Integer, CfgModbusBus> convBusSlave(List<DbDeviceBus> buss) {
        Map<Integer, CfgModbusBus> busSlave = null;
        if (CollectionUtils.isNotEmpty(buss)) {
            busSlave = new TreeMap<>();
            for (DbDeviceBus bus : buss) {
                if (CollectionUtils.isNotEmpty(bus.getSlaveDevices())) {
                    Map<Integer, CfgDeviceIdRegisterMapping> mapping = new TreeMap<>();
                    for (DbDeviceSlave slave : bus.getSlaveDevices()) {
                        mapping.put(slave.getSlaveId(), registerMapping(slave));
                    }
                    busSlave.put(bus.getBus(), new CfgModbusBus(bus.getPollInterval(), mapping));
                }
            }
        }
        return busSlave;
    }

    /**
     * 索引数据转成寄存器配置到 section 中的这个对象。
     * @param deviceSlave 设备从信息
     * @return 返回deviceslave数据转换成的CfgDeviceIdRegisterMapping
     */
    private CfgDeviceIdRegisterMapping registerMapping(DbDeviceSlave deviceSlave) {
        List<DbDeviceRegister> indexList = deviceSlave.getIndexList();
        CfgDeviceIdRegisterMapping mapping = new CfgDeviceIdRegisterMapping();
        // With no registers, the returned mapping has no device map, sections or service name set.
        if (CollectionUtils.isNotEmpty(indexList)) {
            Map<Integer, CfgDeviceIndexMapping> deviceIdMap = new HashMap<>();
            List<Integer> registerIndex = new ArrayList<>();
            for (DbDeviceRegister dr : indexList) {
                CfgDeviceIndexMapping dim = new CfgDeviceIndexMapping();
                dim.setDeviceId(dr.getDeviceId());
                dim.setLength(dr.getRegisterLength());
                dim.setType(dr.getAttributeType());
                // A repeated register index overwrites its device entry here but is still added
                // twice to registerIndex.
                deviceIdMap.put(dr.getRegisterIndex(), dim);
                registerIndex.add(dr.getRegisterIndex());
            }
            // The first register's length is the word length used for every index when sectioning.
            int length = indexList.get(0).getRegisterLength();
            // The sectioning sorts registerIndex in place and merges contiguous indices up to
            // sectionLength words. For indices 10, 0, 2, 4 with length 2 and sectionLength 4, it
            // gives (0,4), (4,2) and (10,2): 4 follows 2, but a third word pair would make 6.
            List<ReadBySection> sections = sections(registerIndex, length, deviceSlave.getSectionLength());
            mapping.setDeviceIdMap(deviceIdMap);
            mapping.setSections(sections);
            mapping.setHandleServiceName(deviceSlave.getHandleServiceName());
        }
        return mapping;
    }
}
