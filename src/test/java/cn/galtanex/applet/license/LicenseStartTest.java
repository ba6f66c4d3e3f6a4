/*
 * Starts the real application's main class in a child JVM with no licence and reads its combined
 * output from a temp file. The test expects the licence failure and exit messages, the process to
 * end on its own, and startup never to complete.
 */
package cn.galtanex.applet.license;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 没有证书时程序拒绝启动：子进程中按主类启动真实程序，读取它退出前的日志
 */
class LicenseStartTest {

    @Test
    void startWithoutLicenceLogsFailureAndExits() throws Exception {
        // 主程序的类路径：测试类路径去掉测试类
        String classpath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(p -> !p.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
        Path log = Files.createTempFile("applet-start", ".log");
        // Pointing java.util.prefs at an empty temp directory makes the child start with no stored
        // preferences.
        Path prefs = Files.createTempDirectory("applet-prefs");
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Port 0 lets the child take any free port, so it cannot clash with another server.
        Process process = new ProcessBuilder(java, "-Djava.util.prefs.userRoot=" + prefs, "-cp", classpath,
                "cn.galtanex.applet.AppletApplication", "--server.port=0")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // If the child is still running after five minutes it is killed. The assertion on ended
        // then fails with the log as its message.
        boolean ended = process.waitFor(5, TimeUnit.MINUTES);
        if (!ended) {
            process.destroyForcibly().waitFor();
        }
        String out = Files.readString(log);
        assertTrue(ended, out);
        assertTrue(out.contains("证书安装失败") && out.contains("准备退出应用！"), out);
        assertFalse(out.contains("Started AppletApplication"), out);
    }
}
