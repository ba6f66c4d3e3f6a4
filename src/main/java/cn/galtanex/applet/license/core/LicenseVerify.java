/*
 * Entry points for installing the license at startup and checking it again later. Both go through
 * the shared manager from LicenseManagerHolder, so installWithConfig must run first to create it
 * with real parameters. When a check fails, verify reinstalls from the same properties, and a
 * failure counter caps how often it does so.
 */
package cn.galtanex.applet.license.core;

import cn.galtanex.applet.common.utils.DateUtil;
import cn.galtanex.applet.common.utils.MsgUtil;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.license.LicenseUtil;
import cn.galtanex.applet.license.model.LicenseVerifyParams;
import cn.galtanex.applet.license.properties.LicenseProperties;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseVerify {

    private static final Logger log = LoggerFactory.getLogger(LicenseVerify.class);

    /**
     * 安装证书错误次数
     * 如果次数超过20次，则不再进行安装
     */
    private static final AtomicInteger ERROR_COUNT = new AtomicInteger(0);

    /**
     * 直接安装证书
     *
     * @param properties 许可证的配置参数
     */
    public static synchronized boolean installWithConfig(LicenseProperties properties) {
        // Copies the configured properties into the parameter object that the manager and
        // LicenseUtil.licenseParam read.
        LicenseVerifyParams params = PojoUtil.copyBean(properties, LicenseVerifyParams.class);
        try {
            CustomLicenseManager manager = LicenseManagerHolder.getInstance(LicenseVerify.class, params);
            // 需要先清空资源 不然重复安装会导致抛错
            manager.uninstall();
            LicenseContent content = manager.install(params.getPath());
            log.info("证书安装成功，证书有效期：{} - {}", DateUtil.formatDateTime(LicenseUtil.toLdt(content.getNotBefore())), DateUtil.formatDateTime(LicenseUtil.toLdt(content.getNotAfter())));
            return true;
        } catch (Exception e) {
            String error = LicenseUtil.errorMessage(e);
            log.error("证书安装失败，{}，准备退出应用！", error);
            MsgUtil.printCause(e.getCause(), e.getStackTrace());
            // Any install failure stops the JVM here, after logging the readable message and the
            // cause.
            System.exit(0);
        }
        return false;
    }

    /**
     * 检查证书是否失效，如果失效过，则需要重新安装
     *
     * @param properties 许可证配置
     * @return 是否成功
     */
    public static boolean verify(LicenseProperties properties) {
        LicenseManager manager = LicenseManagerHolder.getInstance(null, null);
        try {
            // Runs CustomLicenseManager.verify, which reads the installed key again and repeats
            // the certificate and hardware checks.
            LicenseContent content = manager.verify();
            if (log.isDebugEnabled()) {
                log.debug("证书检验成功，证书有效期：{} - {}", DateUtil.formatDateTime(LicenseUtil.toLdt(content.getNotBefore())), DateUtil.formatDateTime(LicenseUtil.toLdt(content.getNotAfter())));
            }
            return true;
        } catch (Exception e) {
            log.error("证书检验失败！", e);
            // The counter rises on every failed check, and a reinstall is tried only while it is
            // below 20 after incrementing. That covers the first 19 failures since the last reset,
            // and a successful reinstall sets it back to 0.
            if (ERROR_COUNT.incrementAndGet() < 20) {
                boolean success = installWithConfig(properties);
                if (success) {
                    ERROR_COUNT.set(0);
                }
            }
        }
        // False is returned whenever verify threw, even if the reinstall just succeeded.
        return false;
    }
}
