/*
 * Base class for cron jobs registered through Spring's scheduling configurer; subclasses supply
 * the cron expression and the task body.
 */
package cn.galtanex.applet.common.runner;

import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * 定时任务基类：子类在 setParams() 中设置 cron，在 execute() 中执行任务
 */
public abstract class BaseScheduling implements SchedulingConfigurer {

    /**
     * cron 表达式
     */
    protected String cron;

    /**
     * 设置任务参数（cron）
     */
    public abstract void setParams();

    /**
     * 执行任务
     */
    public abstract void execute();

    @Override
    public void configureTasks(ScheduledTaskRegistrar registrar) {
        // setParams must run before addCronTask because cron is read once at registration, so
        // changing cron afterwards does not reschedule the task.
        this.setParams();
        registrar.addCronTask(this::execute, cron);
    }
}
