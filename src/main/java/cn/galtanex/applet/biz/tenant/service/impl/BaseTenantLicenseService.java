/*
 * Rebuilds the tenant cache: rows from the mapper are keyed by tenant ID into an ordered map, and
 * that map then replaces the whole Redis hash under the cache key. Subclasses inherit both the
 * database read and the refresh.
 */
package cn.galtanex.applet.biz.tenant.service.impl;

import cn.galtanex.applet.biz.tenant.mapper.TenantInfoMapper;
import cn.galtanex.applet.biz.tenant.service.TenantLicenseService;
import cn.galtanex.applet.biz.tenant.vo.model.TenantInfoCache;
import cn.galtanex.applet.common.utils.RedisUtil;

import jakarta.annotation.Resource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 租户缓存基础实现：租户表 sys_tenant 全量读取，写入 redis hash（租户ID → 租户信息）
 *
 */
public abstract class BaseTenantLicenseService implements TenantLicenseService {

    /**
     * 租户缓存 key
     */
    public static final String TENANT_CACHE_KEY = "jby:biz:tenant_info";

    @Resource
    private TenantInfoMapper tenantInfoMapper;

    @Override
    public void refreshTenantCache() {
        Map<String, TenantInfoCache> map = new LinkedHashMap<>();
        // A duplicate tenant ID keeps the last row read, and the LinkedHashMap keeps the query's
        // row order.
        this.tenantByDb().forEach(t -> map.put(t.getTenantId(), t));
        // Deleting first drops tenants that no longer exist; with an empty result the key is
        // simply left absent.
        RedisUtil.deleteObject(TENANT_CACHE_KEY);
        if (!map.isEmpty()) {
            RedisUtil.setCacheMap(TENANT_CACHE_KEY, map);
        }
    }

    @Override
    public List<TenantInfoCache> tenantByDb() {
        return tenantInfoMapper.tenantList();
    }
}
