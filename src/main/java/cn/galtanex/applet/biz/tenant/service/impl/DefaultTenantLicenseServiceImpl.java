package cn.galtanex.applet.biz.tenant.service.impl;

import cn.galtanex.applet.biz.tenant.service.TenantLicenseService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * 默认的 TenantLicenseService 实现，仅在容器中存在单个 TenantLicenseService 候选时注册
 */
@Service
@ConditionalOnSingleCandidate(TenantLicenseService.class)
public class DefaultTenantLicenseServiceImpl extends BaseTenantLicenseService {}
