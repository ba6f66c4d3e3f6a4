/*
 * Keyed object cache whose entries carry timeouts that can be read back or extended, with key
 * lookup by pattern.
 */
package cn.galtanex.applet.common.service;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Redis接口
 *
 */
public interface AuthStorageService {
    <T> T getCacheObject(String key);

    /**
     * No TimeUnit here, unlike expire.
     */
    void setCacheObject(String key, Object value, long timeout);

    void deleteObject(String key);

    long objExpireTime(String key);

    void expire(String key, long timeout, TimeUnit unit);

    Collection<String> keys(String pattern);
}
