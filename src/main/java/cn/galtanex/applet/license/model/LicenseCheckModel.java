/*
 * Describes the hardware identity a license is checked against. Constructing a model fills it with
 * this machine's IP addresses, MAC addresses, CPU serial and main board serial, and the setters
 * can replace any of them with values read from a license. The nested holder collects the local
 * values once, by running OS commands and walking the network interfaces. Every later model copies
 * from those same static values. A serial that could not be read stays null, and an address that
 * could not be read is simply absent from its list.
 */
package cn.galtanex.applet.license.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 证书校验的服务器硬件信息：新建对象即为本机的信息（只采集一次），
 * 证书中的额外信息经 XMLDecoder 还原后由 setter 覆盖
 */
public class LicenseCheckModel implements Serializable {

    @java.io.Serial
    private static final long serialVersionUID = 1L;

    /**
     * 可被允许的IP地址
     */
    private List<String> ipAddress;

    /**
     * 可被允许的MAC地址
     */
    private List<String> macAddress;

    /**
     * 可被允许的CPU序列号
     */
    private String cpuSerial;

    /**
     * 可被允许的主板序列号
     */
    private String mainBoardSerial;

    /**
     * 签名
     */
    private String sign;

    public LicenseCheckModel() {
        // The first access to ServerInfo runs its static initializer, so the first constructor
        // call pays for the external commands and later calls only read the stored results. The
        // lists are copied, so changing or replacing one model's lists never alters the collected
        // values or any other model.
        this.ipAddress = new ArrayList<>(ServerInfo.IP_ADDRESS);
        this.macAddress = new ArrayList<>(ServerInfo.MAC_ADDRESS);
        this.cpuSerial = ServerInfo.CPU_SERIAL;
        this.mainBoardSerial = ServerInfo.MAIN_BOARD_SERIAL;
    }

    public List<String> getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(List<String> ipAddress) {
        this.ipAddress = ipAddress;
    }

    public List<String> getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(List<String> macAddress) {
        this.macAddress = macAddress;
    }

    public String getCpuSerial() {
        return cpuSerial;
    }

    public void setCpuSerial(String cpuSerial) {
        this.cpuSerial = cpuSerial;
    }

    public String getMainBoardSerial() {
        return mainBoardSerial;
    }

    public void setMainBoardSerial(String mainBoardSerial) {
        this.mainBoardSerial = mainBoardSerial;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * 本机硬件信息，首次使用时采集
     */
    private static final class ServerInfo {
        private static final Logger log = LoggerFactory.getLogger(LicenseCheckModel.class);
        private static final List<String> IP_ADDRESS = new ArrayList<>();
        private static final List<String> MAC_ADDRESS = new ArrayList<>();
        private static final String CPU_SERIAL;
        private static final String MAIN_BOARD_SERIAL;

        static {
            // An OS name that is null or that does not contain "windows" in any letter case takes
            // the shell branch, which depends on sh and dmidecode.
            boolean windows = StringUtils.containsIgnoreCase(System.getProperty("os.name"), "windows");
            // On the shell side the pipeline keeps the text after the first colon of the first
            // matching line, and command() then trims it.
            CPU_SERIAL = windows ? command("wmic", "cpu", "get", "processorid")
                    : command("sh", "-c", "dmidecode -t processor | grep 'ID' | awk -F ':' '{print $2}' | head -n 1");
            MAIN_BOARD_SERIAL = windows ? command("wmic", "baseboard", "get", "serialnumber")
                    : command("sh", "-c", "dmidecode | grep 'Serial Number' | awk -F ':' '{print $2}' | head -n 1");
            try {
                // Each usable address adds its own IP entry. An interface with one IPv4 and one
                // IPv6 address adds two IPs but only one MAC.
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        if (address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isMulticastAddress()) {
                            continue;
                        }
                        IP_ADDRESS.add(address.getHostAddress().toLowerCase());
                        byte[] mac = ni.getHardwareAddress();
                        // An interface without a hardware address gives null and adds no MAC. Six
                        // bytes 0a 1b 2c 3d 4e 5f become "0A-1B-2C-3D-4E-5F".
                        String macText = mac == null ? null : HexFormat.ofDelimiter("-").withUpperCase().formatHex(mac);
                        // Deduplicates because the MAC lookup repeats for every address of the
                        // same interface.
                        if (macText != null && !MAC_ADDRESS.contains(macText)) {
                            MAC_ADDRESS.add(macText);
                        }
                    }
                }
            } catch (SocketException e) {
                // The serials are already set before this try, and any addresses added before the
                // failure stay in the lists.
                log.error("获取服务器网卡信息失败", e);
            }
        }

        /**
         * 执行命令，取输出的最后一个非空行
         */
        private static String command(String... cmd) {
            try {
                // Stderr is discarded so its pipe cannot fill up and block the process.
                Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String result = null;
                try (InputStream in = process.getInputStream()) {
                    // Reads stdout until the process closes it, then keeps the trimmed last
                    // non-blank line. For example, "ProcessorId", then "  ABC  ", then an empty
                    // line gives "ABC", which skips any header line printed before the value.
                    for (String line : IOUtils.readLines(in, StandardCharsets.UTF_8)) {
                        if (StringUtils.isNotBlank(line)) {
                            result = line.trim();
                        }
                    }
                }
                // A non-zero exit gives null even if there was output. A zero exit with only blank
                // output also gives null.
                return process.waitFor() == 0 ? result : null;
            } catch (IOException e) {
                log.error("获取服务器硬件信息失败：{}", String.join(" ", cmd), e);
                return null;
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
