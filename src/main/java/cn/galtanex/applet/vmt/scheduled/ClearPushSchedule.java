package cn.galtanex.applet.vmt.scheduled;

import cn.galtanex.applet.common.runner.BaseScheduling;
import cn.galtanex.applet.vmt.service.StreamPushingService;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ClearPushSchedule extends BaseScheduling {

    @Resource
    private StreamPushingService streamPushingService;

    @Override
    public void setParams() {
        cron = "0 0/1 * * * ?";
    }

    @Override
    public void execute() {
        streamPushingService.closeTask();
    }
}
