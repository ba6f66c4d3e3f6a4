/*
 * Runs Modbus collection end to end against stub slave processes on local TCP ports, with gateway,
 * bus, slave and register settings loaded from SQL. Register values decoded into Meter reach
 * MeterHandler, whose static maps record each report and its time. Tests read those maps through
 * Awaitility because polling runs on other threads. The ordered tests share state: slave
 * processes, a renamed device id and inserted rows carry over, so reordering them breaks later
 * assertions. Tests without @Order run after the ordered ones.
 */
package cn.galtanex.applet.modbus;

import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.common.annotation.ModbusCalc;
import cn.galtanex.applet.modbus.factory.ModbusFactory;
import cn.galtanex.applet.modbus.model.BaseReadModbusDeviceInfo;
import cn.galtanex.applet.modbus.model.CfgDeviceIdRegisterMapping;
import cn.galtanex.applet.modbus.model.CfgDeviceIndexMapping;
import cn.galtanex.applet.modbus.model.CfgModbus;
import cn.galtanex.applet.modbus.model.CfgModbusBus;
import cn.galtanex.applet.modbus.model.ReadBySection;
import cn.galtanex.applet.modbus.service.DataHandlerService;
import cn.galtanex.applet.modbus.service.SingleDataHandlerService;

import com.intelligt.modbus.jlibmodbus.master.ModbusMaster;
import com.intelligt.modbus.jlibmodbus.master.ModbusMasterFactory;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlaveFactory;
import com.intelligt.modbus.jlibmodbus.tcp.TcpParameters;

import jakarta.annotation.Resource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

/**
 * Modbus 采集：两台从机（stubs/modbus-slave）按表中配置采集、解析缩放；写寄存器；从机重启后恢复；配置变更扫描；无应答从机的重试
 */
@SpringBootTest(classes = TestApplication.class, properties = {
        "spring.sql.init.data-locations=classpath:modbus/modbus-test-data.sql",
        "app.modbus.enabled=true", "app.modbus.enabled-scan=true", "app.modbus.period-scan=2",
        "app.modbus.retry-times=2"})
@Import(ModbusJobsTest.HandlerConfig.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModbusJobsTest {

    private static final String GATEWAY2 = "127-0-0-1-15021";
    // Slave 2 loads its registers from this file at each start, so a restart brings back the
    // initial values.
    private static final String SLAVE2_FILE = "src/test/resources/modbus/slave2-registers.txt";
    // Static because the @BeforeAll and @AfterAll methods are static.
    private static Process slave1;
    private static Process slave2;

    /**
     * 应用的设备实体
     */
    @Getter
    @Setter
    public static class Meter extends BaseReadModbusDeviceInfo {
        @ModbusCalc(description = "电压", index = 0, ratio = 0.1)
        private BigDecimal voltage;
        @ModbusCalc(description = "温度", index = 1)
        private BigDecimal temp;
        /**
         * Read unsigned, a raw 65535 becomes 655.35 instead of a negative value.
         */
        @ModbusCalc(description = "电流", index = 2, ratio = 0.01, signed = false)
        private BigDecimal current;
        /**
         * Multiplied by the decoded voltage, not by a fixed ratio.
         */
        @ModbusCalc(description = "功率", index = 3, powerNames = "voltage")
        private BigDecimal power;
        /**
         * highBit shifts the raw value left 16 bits.
         */
        @ModbusCalc(description = "电量高位", index = 4, highBit = true)
        private BigDecimal energyHigh;
        @ModbusCalc(description = "电量高位（无符号）", index = 5, highBit = true, signed = false)
        private BigDecimal energyHighU;
    }

    /**
     * 应用的数据处理：记录每台设备收到的数据
     */
    public static class MeterHandler implements SingleDataHandlerService<Meter> {
        /**
         * Static, so the Spring bean and the instances made with new in these tests all record
         * into the same maps.
         */
        static final Map<String, List<Meter>> received = new ConcurrentHashMap<>();
        static final Map<String, List<Long>> times = new ConcurrentHashMap<>();
        /**
         * Slave ids reported through handleError, appended from polling threads.
         */
        static final List<Integer> errorSlaves = new CopyOnWriteArrayList<>();

        @Override
        public Meter newInstance() {
            return new Meter();
        }

        @Override
        public void singleHandler(Meter info) {
            received.computeIfAbsent(info.getDeviceId(), k -> new CopyOnWriteArrayList<>()).add(info);
            times.computeIfAbsent(info.getDeviceId(), k -> new CopyOnWriteArrayList<>()).add(System.currentTimeMillis());
        }

        @Override
        public void handleError(CfgModbus config, int slaveId, Throwable error) {
            errorSlaves.add(slaveId);
        }

        static int count(String deviceId) {
            return received.getOrDefault(deviceId, List.of()).size();
        }

        /**
         * The device must already have a report, or get returns null. Callers wait for a count
         * first.
         */
        static Meter last(String deviceId) {
            List<Meter> list = received.get(deviceId);
            return list.get(list.size() - 1);
        }
    }

    /**
     * 应用的普通数据处理：未指定 handle_service_name 的从机由它处理
     */
    public static class PlainHandler implements DataHandlerService {
        /**
         * Holds the latest array per device, replaced on each poll.
         */
        static final Map<String, Integer[]> received = new ConcurrentHashMap<>();

        @Override
        public void handleReport(Integer[] data, Map<Integer, CfgDeviceIndexMapping> mapping) {
        }

        @Override
        public void handleReport(Integer[] data, String deviceId) {
            received.put(deviceId, data);
        }

        @Override
        public void handleError(CfgModbus config, int slaveId, Throwable error) {
        }
    }

    public static class HandlerConfig {
        /** 只按名称（handle_service_name）使用 */
        @Bean(autowireCandidate = false)
        public MeterHandler meterHandler() {
            return new MeterHandler();
        }

        @Bean
        public PlainHandler plainHandler() {
            return new PlainHandler();
        }
    }

    @Resource
    private JdbcTemplate jdbc;

    private static Process slave3;

    /**
     * 启动 stubs/modbus-slave 的从机（子进程），等待其开始监听
     */
    static Process startSlave(String... args) throws Exception {
        // The classpath is the jlibmodbus jar located through ModbusSlaveFactory. The stub source
        // file runs through the Java source launcher.
        String jar = Path.of(ModbusSlaveFactory.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // Uses the same java executable as this JVM, or "java" from the path if it is unknown.
        List<String> cmd = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"),
                "-cp", jar, "stubs/modbus-slave/ModbusSlaveStub.java"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until the stub prints its first line. Requiring "listening" makes sure the port
        // is open before polling needs it.
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        assertThat(line).startsWith("listening");
        return p;
    }

    static void stop(Process p) throws Exception {
        if (p != null) {
            p.destroy();
            // Waiting for exit frees the port before a restart on the same port.
            p.waitFor();
        }
    }

    @BeforeAll
    static void startSlaves() throws Exception {
        // Arguments are the port, the slave id and the register values that the first test
        // decodes. Slave 2 reads its values from the file instead.
        slave1 = startSlave("15020", "1", "2205", "-10", "500", "7", "3");
        slave2 = startSlave("15021", "2", SLAVE2_FILE);
    }

    @AfterAll
    static void stopSlaves() throws Exception {
        stop(slave1);
        stop(slave2);
        stop(slave3);
        // A static method cannot use the injected JdbcTemplate, so it opens its own connection.
        // The delete order runs from register to gateway because each table refers to the next by
        // id, so referencing rows go first.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "")) {
            for (String t : List.of("modbus_register", "modbus_slave", "modbus_bus", "modbus_gateway")) {
                c.createStatement().execute("DELETE FROM " + t);
            }
        }
    }

    // isEqualByComparingTo ignores BigDecimal scale, so 220.50 equals "220.5".
    private static void assertMeter(Meter m, String voltage, String temp, String current, String power, String energyHigh) {
        assertThat(m.getVoltage()).isEqualByComparingTo(voltage);
        assertThat(m.getTemp()).isEqualByComparingTo(temp);
        assertThat(m.getCurrent()).isEqualByComparingTo(current);
        assertThat(m.getPower()).isEqualByComparingTo(power);
        assertThat(m.getEnergyHigh()).isEqualByComparingTo(energyHigh);
    }

    @Test
    @Order(1)
    void pollsEachBusAndDecodesValues() {
        await().atMost(Duration.ofSeconds(15)).until(() -> MeterHandler.count("M1") >= 1 && MeterHandler.count("M2") >= 3);
        // 有符号、倍率、无符号、乘以电压、高位左移 16 位
        assertMeter(MeterHandler.last("M1"), "220.5", "-10", "5", "1543.5", "196608");
        // Power 2301 is 10 × 230.1, so the power register holds 10.
        assertMeter(MeterHandler.last("M2"), "230.1", "100", "655.35", "2301", "0");
    }

    @Test
    @Order(2)
    void writeChangesTheSlaveRegister() throws Exception {
        // Writes 20 to register 3, the power register, of slave 2 through the application's
        // gateway.
        assertThat(ModbusFactory.getInstance().write(GATEWAY2, 2, 3, new int[]{20})).isTrue();

        // An independent master reads the value back, so this check does not depend on the
        // application's polling.
        ModbusMaster master = ModbusMasterFactory.createModbusMasterTCP(new TcpParameters("127.0.0.1", 15021, true));
        master.connect();
        try {
            assertThat(master.readHoldingRegisters(2, 3, 1)).containsExactly(20);
        } finally {
            master.disconnect();
        }
        // After the next poll, power becomes 20 × 230.1 = 4602.
        await().atMost(Duration.ofSeconds(10)).until(() -> MeterHandler.last("M2").getPower().compareTo(new BigDecimal("4602")) == 0);
    }

    @Test
    @Order(3)
    void collectionResumesAfterSlaveRestart() throws Exception {
        stop(slave2);
        // Polling slave 2 must fail and reach handleError before the baseline count is taken.
        await().atMost(Duration.ofSeconds(15)).until(() -> MeterHandler.errorSlaves.contains(2));
        int before = MeterHandler.count("M2");

        slave2 = startSlave("15021", "2", SLAVE2_FILE);

        await().atMost(Duration.ofSeconds(20)).until(() -> MeterHandler.count("M2") > before);
        // The restarted stub reloads the file, so power is back to 2301, not the 4602 from the
        // earlier write.
        assertMeter(MeterHandler.last("M2"), "230.1", "100", "655.35", "2301", "0");
    }

    @Test
    @Order(4)
    void scanPicksUpChangedConfiguration() {
        // Only the configuration table changes. The periodic scan must notice it and collect under
        // the new id.
        jdbc.update("UPDATE modbus_register SET device_id = 'M2B' WHERE device_id = 'M2'");

        await().atMost(Duration.ofSeconds(25)).until(() -> MeterHandler.count("M2B") >= 1);
        assertMeter(MeterHandler.last("M2B"), "230.1", "100", "655.35", "2301", "0");
    }

    @Test
    @Order(5)
    void silentSlaveIsTriedRetryTimesWhileOthersGoOn() {
        // 从机 9 无应答：每轮采集对它尝试 retry-times(2) 次、每次约 1 秒超时；同一网关的从机 1 与网关 15021 照常采集
        int m1 = MeterHandler.count("M1");
        // M2 was renamed to M2B by the previous test.
        int m2 = MeterHandler.count("M2B");
        // With at least one earlier M1 report from the first test and four new ones, the gap loop
        // below has five or more times to read.
        await().atMost(Duration.ofSeconds(20)).until(() -> MeterHandler.count("M1") >= m1 + 4);
        assertThat(MeterHandler.count("M2B")).isGreaterThan(m2 + 1);
        assertThat(MeterHandler.count("M9")).isZero();
        List<Long> t = MeterHandler.times.get("M1");
        List<Long> gaps = new ArrayList<>();
        for (int i = t.size() - 4; i < t.size(); i++) {
            gaps.add(t.get(i) - t.get(i - 1));
        }
        // Sorting and taking the third of four gaps tolerates one slow gap. About 2 seconds is
        // expected because each round spends two tries of about a second on slave 9.
        gaps.sort(Long::compare);
        assertThat(gaps.get(2)).isBetween(1_900L, 2_900L);
    }

    @Test
    @Order(6)
    void slaveWithoutHandlerNameGoesToApplicationHandler() throws Exception {
        slave3 = startSlave("15022", "3", "11", "22");
        // The ids chain gateway 3 to bus 3 to slave row 4 to the register rows. No handler name is
        // given, so the data must reach PlainHandler.
        jdbc.update("INSERT INTO modbus_gateway (id, ip, port) VALUES (3, '127.0.0.1', 15022)");
        jdbc.update("INSERT INTO modbus_bus (id, gateway_id, bus, poll_interval) VALUES (3, 3, 1, 1)");
        jdbc.update("INSERT INTO modbus_slave (id, bus_id, slave_id, section_length) VALUES (4, 3, 3, 100)");
        jdbc.update("INSERT INTO modbus_register (modbus_slave_id, device_id, attribute_type, register_index, register_length)"
                + " VALUES (4, 'P3', 'plain', 0, 1), (4, 'P3', 'plain', 1, 1)");

        await().atMost(Duration.ofSeconds(15)).until(() -> PlainHandler.received.containsKey("P3"));
        // Registers 0 and 1 hold the stub's values 11 and 22.
        assertThat(PlainHandler.received.get("P3")).startsWith(11, 22);
    }

    @Test
    @Order(7)
    void gatewayThatFailedToStartCanBeAddedAgain() {
        CfgDeviceIndexMapping dim = new CfgDeviceIndexMapping();
        dim.setDeviceId("B1");
        CfgDeviceIdRegisterMapping mapping = new CfgDeviceIdRegisterMapping();
        mapping.setDeviceIdMap(Map.of(0, dim));
        mapping.setSections(List.of(new ReadBySection(0, 5)));
        mapping.setHandlerService(new MeterHandler());
        CfgModbus c = new CfgModbus();
        c.setId("bad-poll");
        c.setIp("127.0.0.1");
        c.setPort(15020);
        // The bus built here has poll interval 0 and maps slave 1's index 0 to device B1.
        c.setBusSlave(Map.of(1, new CfgModbusBus(0L, Map.of(1, mapping))));
        // 采集间隔为 0 时启动失败；改正后再次添加即开始采集
        ModbusFactory.getInstance().addModbus(c);
        // The map from Map.of is immutable, but its bus object is not. The same config is fixed in
        // place and added again, and that second add must not be blocked by the failed first one.
        c.getBusSlave().get(1).setPollInterval(1L);
        ModbusFactory.getInstance().addModbus(c);
        await().atMost(Duration.ofSeconds(10)).until(() -> MeterHandler.count("B1") >= 1);
    }

    @Test
    void signOfSlaveWithoutRegisters() {
        CfgModbus c = new CfgModbus();
        c.setBusSlave(Map.of(1, new CfgModbusBus(1L, Map.of(5, new CfgDeviceIdRegisterMapping()))));
        // The expected sign is exact, trailing spaces included, so any change to its format fails
        // here.
        assertThat(c.sign()).isEqualTo("1[5:]  ");
    }

    @Test
    void unsignedHighWordStaysPositive() {
        // MeterHandler does not override this handleReport. The test expects the interface to
        // decode the array into a Meter and record it under "U1". 0x8000 shifted left 16 bits is
        // 2^31 = 2147483648, one past the largest int, so only the unsigned field stays positive.
        new MeterHandler().handleReport(new Integer[]{0, 0, 0, 0, 0, 0x8000}, "U1");
        assertThat(MeterHandler.last("U1").getEnergyHighU()).isEqualByComparingTo("2147483648");
    }
}
