/*
 * Mapper with one query that reads all tenant records, with the tenant-line filter switched off so
 * no tenant condition is added.
 */
package cn.galtanex.applet.biz.tenant.mapper;

import cn.galtanex.applet.biz.tenant.vo.model.TenantInfoCache;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;

import java.util.List;

public interface TenantInfoMapper {

    /**
     * 查询全部租户
     *
     * @return 租户信息
     */
    @InterceptorIgnore(tenantLine = "true")
    List<TenantInfoCache> tenantList();
}
