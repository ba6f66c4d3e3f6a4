/*
 * Turns the raw gateway records from loadModbusConfigs into CfgModbus objects that carry a read
 * plan. Each gateway keeps its id, or gets one built from ip and port. Its buses go into a TreeMap
 * keyed by bus number, and each bus's slaves go into a TreeMap keyed by slave id. Each slave's
 * register list becomes an index-to-device map plus the read sections, built through sections()
 * and private registerMapping().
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
 * modbus 数据获取服务
 */
public interface ModbusDataService {

    /**
     * 初始化或者定时获取配置信息
     *
     * @return List<DbDeviceModbus>
     */
    List<DbDeviceModbus> loadModbusConfigs();

    /**
     * 初始化modbus配置
     *
     * @return List<CfgModbus>
     */
    default List<CfgModbus> initModbusConfig() {
        List<DbDeviceModbus> configs = loadModbusConfigs();
        List<CfgModbus> list = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(configs)) {
            for (DbDeviceModbus config : configs) {
                CfgModbus gc = new CfgModbus();
                if (StringUtils.isBlank(config.getId())) {
                    // Two gateways with blank ids and the same ip and port get the same id.
                    gc.setId(ModbusUtil.modbusKey(config.getIp(), config.getPort()));
                } else {
                    gc.setId(config.getId());
                }
                gc.setIp(config.getIp());
                gc.setPort(config.getPort());
                List<DbDeviceBus> buss = config.getBusSlave();
                if (CollectionUtils.isNotEmpty(buss)) {
                    // A TreeMap keeps buses in ascending bus-number order, and a repeated bus
                    // number replaces the earlier entry.
                    Map<Integer, CfgModbusBus> busSlave = new TreeMap<>();
                    for (DbDeviceBus bus : buss) {
                        // A bus with no slave devices gets no entry, so busSlave can end up empty
                        // but is still set.
                        if (CollectionUtils.isNotEmpty(bus.getSlaveDevices())) {
                            Map<Integer, CfgDeviceIdRegisterMapping> mapping = new TreeMap<>();
                            for (DbDeviceSlave slave : bus.getSlaveDevices()) {
                                mapping.put(slave.getSlaveId(), registerMapping(slave));
                            }
                            busSlave.put(bus.getBus(), new CfgModbusBus(bus.getPollInterval(), mapping));
                        }
                    }
                    gc.setBusSlave(busSlave);
                }
                // A gateway is added even when it has no buses.
                list.add(gc);
            }
        }
        return list;
    }

    /**
     * 根据寄存器获取按照寄存器排序的分段集合
     *
     * @param indexList     寄存器下标
     * @param length        寄存器长度
     * @param sectionLength 每批次读取的最大寄存器数量
     * @return list
     */
    default List<ReadBySection> sections(List<Integer> indexList, int length, int sectionLength) {
        // A default method, so an implementation can override how registers are split into read
        // batches.
        return ModbusUtil.section(indexList, length, sectionLength);
    }

    /**
     * 初始化modbus寄存器下标对应的信息
     *
     * @param deviceSlave 从设备
     * @return CfgDeviceIdRegisterMapping
     */
    private CfgDeviceIdRegisterMapping registerMapping(DbDeviceSlave deviceSlave) {
        List<DbDeviceRegister> indexList = deviceSlave.getIndexList();
        CfgDeviceIdRegisterMapping mapping = new CfgDeviceIdRegisterMapping();
        // With no registers, the mapping comes back with no device map, sections or handler name
        // set.
        if (CollectionUtils.isNotEmpty(indexList)) {
            Map<Integer, CfgDeviceIndexMapping> deviceIdMap = new HashMap<>();
            List<Integer> registerIndex = new ArrayList<>();
            for (DbDeviceRegister dr : indexList) {
                CfgDeviceIndexMapping dim = new CfgDeviceIndexMapping();
                dim.setDeviceId(dr.getDeviceId());
                dim.setLength(dr.getRegisterLength());
                dim.setType(dr.getAttributeType());
                // A repeated register index overwrites the earlier entry here, but registerIndex
                // below still lists it twice.
                deviceIdMap.put(dr.getRegisterIndex(), dim);
                registerIndex.add(dr.getRegisterIndex());
            }
            // The length of the first register is used for every register in the section split.
            int length = indexList.get(0).getRegisterLength();
            List<ReadBySection> sections = sections(registerIndex, length, deviceSlave.getSectionLength());
            mapping.setDeviceIdMap(deviceIdMap);
            mapping.setSections(sections);
            mapping.setHandleServiceName(deviceSlave.getHandleServiceName());
        }
        return mapping;
    }
}
