/*
 * Spring component that runs a daily job asking TenantLicenseService to refresh the tenant cache,
 * gated by the tenant switch in AppValue; setParams supplies the schedule and execute does the
 * work.
 */
package cn.galtanex.applet.biz.tenant.scheduled;

import cn.galtanex.applet.biz.tenant.service.TenantLicenseService;
import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.runner.BaseScheduling;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class TenantCacheRefresh extends BaseScheduling {

    @Resource
    private AppValue app;

    @Resource
    private TenantLicenseService tenantLicenseService;

    @Override
    public void setParams() {
        // 每天凌晨1点执行
        this.cron = "0 0 1 * * ?";
    }

    @Override
    public void execute() {
        // 仅在开启多租户时刷新租户缓存
        if (app.getTenant().isEnable()) {
            tenantLicenseService.refreshTenantCache();
        }
    }
}
