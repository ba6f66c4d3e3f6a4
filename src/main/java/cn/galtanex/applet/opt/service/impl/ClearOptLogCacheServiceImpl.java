/*
 * When its initInfo hook runs, clears the API base info kept in OptLogCache and logs the boolean
 * that clearApiBaseInfo returns.
 */
package cn.galtanex.applet.opt.service.impl;

import cn.galtanex.applet.common.service.FrameworkInitRunService;
import cn.galtanex.applet.opt.cache.OptLogCache;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * 清除日志缓存
 */
@Slf4j
@Service
public class ClearOptLogCacheServiceImpl implements FrameworkInitRunService {

    @Override
    public void initInfo() {
        boolean cleared = OptLogCache.clearApiBaseInfo();
        log.info("清除日志缓存信息。。。。{}", cleared);
    }
}
