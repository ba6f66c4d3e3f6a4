/*
 * Contract for tenant data: refreshing the tenant cache and loading tenant records from the
 * database as TenantInfoCache lists.
 */
package cn.galtanex.applet.biz.tenant.service;

import cn.galtanex.applet.biz.tenant.vo.model.TenantInfoCache;

import java.util.List;

public interface TenantLicenseService {

    /**
     * 刷新租户缓存
     */
    void refreshTenantCache();

    /**
     * 从数据库读取租户数据
     */
    List<TenantInfoCache> tenantByDb();
}
