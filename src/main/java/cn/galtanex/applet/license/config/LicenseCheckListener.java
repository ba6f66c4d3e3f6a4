/*
 * Installs the license once, when the root Spring context finishes refreshing, using the bound
 * LicenseProperties.
 */
package cn.galtanex.applet.license.config;

import cn.galtanex.applet.common.utils.SmUtil;
import cn.galtanex.applet.license.core.LicenseVerify;
import cn.galtanex.applet.license.properties.LicenseProperties;

import jakarta.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@SuppressWarnings("all")
@Component
public class LicenseCheckListener implements ApplicationListener<ContextRefreshedEvent> {

    @Resource
    private LicenseProperties licenseProperties;

    private static final Logger log = LoggerFactory.getLogger(LicenseCheckListener.class);

    @Override
    public void onApplicationEvent(@NotNull ContextRefreshedEvent event) {
        // A refresh event is published for child contexts too; only the context without a parent
        // passes, so the install is not repeated for each child.
        ApplicationContext context = event.getApplicationContext().getParent();
        if (context == null) {
            log.info("++++++++ 开始装载许可证 ++++++++ ");
            SmUtil.initProvider();
            // On failure installWithConfig ends the process, so the closing log line appears only
            // after a successful install.
            LicenseVerify.installWithConfig(licenseProperties);
            log.info("++++++++ 装载许可证结束 ++++++++");
        }
    }
}
