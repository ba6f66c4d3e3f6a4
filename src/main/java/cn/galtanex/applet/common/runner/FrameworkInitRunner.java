/*
 * Startup runner that, once the application has started, prepares system data in a fixed order and
 * then calls initInfo on every FrameworkInitRunService bean.
 */
package cn.galtanex.applet.common.runner;

import cn.galtanex.applet.common.service.FrameworkInitDataService;
import cn.galtanex.applet.common.service.FrameworkInitRunService;

import jakarta.annotation.Resource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 启动时初始化：系统数据及各个 FrameworkInitRunService
 */
@Component
public class FrameworkInitRunner implements ApplicationRunner {

    @Resource
    private FrameworkInitDataService initDataService;

    @Resource
    private ObjectProvider<FrameworkInitRunService> initRunServices;

    @Override
    public void run(ApplicationArguments args) {
        // The three data steps run in this order, all before any init service, so the services
        // start only after system data has been cached and initialized.
        initDataService.postConstruct();
        initDataService.cacheSystemData();
        initDataService.initSystemInfo();
        // orderedStream sorts the beans by Ordered or @Order; with no such beans nothing runs, and
        // an exception from one stops the rest and fails startup.
        initRunServices.orderedStream().forEach(FrameworkInitRunService::initInfo);
    }
}
