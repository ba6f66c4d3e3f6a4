/*
 * AuthStorageService that stores tokens and sessions in Redis by forwarding each call to
 * RedisUtil, with the bean registration guarded by a single-candidate condition.
 */
package cn.galtanex.applet.common.service.impl;

import cn.galtanex.applet.common.service.AuthStorageService;
import cn.galtanex.applet.common.utils.RedisUtil;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * 默认 token、会话存储：redis
 *
 */
@Service
@ConditionalOnSingleCandidate(AuthStorageService.class)
public class DefaultAuthStorageServiceImpl implements AuthStorageService {

    @Override
    public <T> T getCacheObject(String key) {
        return RedisUtil.getCacheObject(key);
    }

    @Override
    public void setCacheObject(String key, Object value, long timeout) {
        RedisUtil.setCacheObject(key, value, timeout);
    }

    @Override
    public void deleteObject(String key) {
        RedisUtil.deleteObject(key);
    }

    /**
     * 剩余有效时间（秒），-1 永不过期，-2 无此键
     */
    @Override
    public long objExpireTime(String key) {
        // Boxed Long, so a null result has to be handled before returning a primitive.
        Long time = RedisUtil.objExpireTime(key);
        // A null TTL from Redis is reported as -2, the same code used for a missing key.
        return time == null ? -2 : time;
    }

    @Override
    public void expire(String key, long timeout, TimeUnit unit) {
        RedisUtil.expire(key, timeout, unit);
    }

    @Override
    public Collection<String> keys(String pattern) {
        // The pattern is passed to RedisUtil unchanged.
        return RedisUtil.keys(pattern);
    }
}
