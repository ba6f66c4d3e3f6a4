/*
 * Periodic job that calls StreamPushingService.closeTask on the CLEAR_CRON schedule. Each run
 * releases the cached push processes that VmtCache.refresh flags for stopping.
 */
package cn.galtanex.applet.vmt.scheduled;

import cn.galtanex.applet.common.runner.BaseScheduling;
import cn.galtanex.applet.vmt.engine.VmtConstants;
import cn.galtanex.applet.vmt.service.StreamPushingService;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ClearPushSchedule extends BaseScheduling {

    @Resource
    private StreamPushingService streamPushingService;

    @Override
    public void setParams() {
        cron = VmtConstants.CLEAR_CRON;
    }

    @Override
    public void execute() {
        streamPushingService.closeTask();
    }
}
