/*
 * No-op default for the startup data hooks: each of the three methods returns without doing
 * anything.
 */
package cn.galtanex.applet.common.service.impl;

import cn.galtanex.applet.common.service.FrameworkInitDataService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * Registered under the same single-candidate condition as the dynamic-table-name default.
 */
@Service
@ConditionalOnSingleCandidate(FrameworkInitDataService.class)
public class DefaultFrameworkInitDataServiceImpl implements FrameworkInitDataService {
    @Override
    public void postConstruct() {

    }

    @Override
    public void cacheSystemData() {

    }

    @Override
    public void initSystemInfo() {

    }
}
