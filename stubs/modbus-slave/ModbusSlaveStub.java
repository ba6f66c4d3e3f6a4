/*
 * Stand-in for a Modbus TCP device (gateway + one slave), used in place of the real meters that the
 * Modbus collection (006_applet) polls. Built on jlibmodbus's own slave classes: one ModbusSlaveTCP listening on
 * <port> answering only <unitId> (requests for other unit ids get no reply, as on a real bus),
 * serving holding registers (FC03 read, FC06/FC16 write) loaded from the command line or a small file.
 *
 * Run (single-file source program, jlibmodbus jar from the local Maven repository):
 *   java -cp ~/.m2/repository/com/intelligt/modbus/jlibmodbus/1.2.9.7/jlibmodbus-1.2.9.7.jar \
 *        stubs/modbus-slave/ModbusSlaveStub.java <port> <unitId> <reg0> <reg1> ... | <file>
 * A file holds register values separated by blanks, commas or new lines (lines starting with # are skipped).
 * Values may be written signed (-10) or unsigned (65526); each is kept as a 16-bit register.
 * Prints "listening <port> unit <unitId> registers <n>" once ready; stops on kill (SIGTERM).
 */

import com.intelligt.modbus.jlibmodbus.data.DataHolder;
import com.intelligt.modbus.jlibmodbus.data.ModbusHoldingRegisters;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlave;
import com.intelligt.modbus.jlibmodbus.slave.ModbusSlaveFactory;
import com.intelligt.modbus.jlibmodbus.tcp.TcpParameters;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModbusSlaveStub {

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: ModbusSlaveStub <port> <unitId> <reg0> <reg1> ... | <file>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        int unitId = Integer.parseInt(args[1]);
        List<String> values = new ArrayList<>(Arrays.asList(args).subList(2, args.length));
        if (values.size() == 1 && Files.isRegularFile(Path.of(values.get(0)))) {
            values.clear();
            for (String line : Files.readAllLines(Path.of(args[2]))) {
                if (!line.isBlank() && !line.trim().startsWith("#")) {
                    values.addAll(Arrays.asList(line.trim().split("[\\s,]+")));
                }
            }
        }

        ModbusHoldingRegisters registers = new ModbusHoldingRegisters(values.size());
        for (int i = 0; i < values.size(); i++) {
            registers.set(i, Integer.parseInt(values.get(i)) & 0xFFFF);
        }
        DataHolder holder = new DataHolder();
        holder.setHoldingRegisters(registers);

        TcpParameters params = new TcpParameters(InetAddress.getByName("127.0.0.1"), port, true);
        ModbusSlave slave = ModbusSlaveFactory.createModbusSlaveTCP(params);
        slave.setServerAddress(unitId);
        slave.setDataHolder(holder);
        slave.listen();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                slave.shutdown();
            } catch (Exception ignored) {
                // stopping anyway
            }
        }));
        System.out.println("listening " + port + " unit " + unitId + " registers " + values.size());
        System.out.flush();
        Thread.currentThread().join();
    }
}
