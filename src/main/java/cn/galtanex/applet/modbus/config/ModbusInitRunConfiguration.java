/*
 * Spring configuration, active only when app.modbus.enabled is true, that starts Modbus collection
 * when the framework initialises and tears it down on shutdown. initInfo sets the retry count on
 * the shared ModbusFactory singleton, then has ModbusLoadService load the gateway configuration
 * into that factory. When scanning is enabled, it also schedules checkForChanges on its own
 * thread, first after 10 seconds and then every periodScan seconds. stop shuts the same singleton
 * down before the bean is destroyed.
 */
package cn.galtanex.applet.modbus.config;

import cn.galtanex.applet.common.service.FrameworkInitRunService;
import cn.galtanex.applet.common.utils.ThreadPool;
import cn.galtanex.applet.modbus.factory.ModbusFactory;
import cn.galtanex.applet.modbus.properties.ModbusProperties;
import cn.galtanex.applet.modbus.service.ModbusLoadService;
import cn.galtanex.applet.modbus.util.ModbusUtil;

import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;

import java.time.Duration;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * @Description: 作用：初始化Modbus设备
 */
@Configuration
@ConditionalOnProperty(prefix = "app.modbus", name = "enabled", havingValue = "true")
public class ModbusInitRunConfiguration implements FrameworkInitRunService {

    @Resource
    private ModbusProperties properties;

    @Resource
    private ModbusLoadService modbusLoadService;

    private static final Logger log = LoggerFactory.getLogger(ModbusInitRunConfiguration.class);

    @Override
    public void initInfo() {
        ModbusFactory taskFactory = ModbusFactory.getInstance();
        // The retry count is set before initLoad because connectors read retryTimes from the
        // factory on every read and write, and loading may start collectors right away.
        taskFactory.initTimes(properties.getRetryTimes());
        modbusLoadService.initLoad(taskFactory);

        // With scanning off, the configuration loaded above is not checked for changes again.
        if (!properties.isEnabledScan()) {
            return;
        }

        ScheduledThreadPoolExecutor executor = ThreadPool.scheduledThread("load-modbus-config");
        int periodScan = ModbusUtil.defaultTen(properties.getPeriodScan());
        ThreadPool.scheduleAtFixedRate(executor, modbusLoadService::checkForChanges, Duration.ofSeconds(10), Duration.ofSeconds(periodScan));
    }

    @PreDestroy
    public void stop() {
        log.warn("停止Modbus采集服务");
        ModbusFactory.getInstance().shutdown();
    }

}
