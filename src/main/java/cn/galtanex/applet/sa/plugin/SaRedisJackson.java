/*
 * Sa-Token storage adapter that keeps every key in AuthStorageService, which is looked up from
 * Spring on first use and reused afterwards. String values take the same path as objects, so set
 * and update delegate to setObject and updateObject. Timeouts are read and changed through the
 * service's expiry calls in seconds. setObject is the single place that writes a value, and the
 * update methods reuse it after reading the key's current expiry.
 */
package cn.galtanex.applet.sa.plugin;

import cn.dev33.satoken.dao.SaTokenDao;
import cn.dev33.satoken.dao.auto.SaTokenDaoBySessionFollowObject;
import cn.dev33.satoken.util.SaFoxUtil;
import cn.galtanex.applet.common.service.AuthStorageService;
import cn.galtanex.applet.common.utils.SpringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * jackson 序列化缓存到 redis
 * <p>
 * 在 sa token 重新放置dao模板
 */
class SaRedisJackson implements SaTokenDaoBySessionFollowObject {
    private AuthStorageService authStorageService;

    @Override
    public String get(String key) {
        return authStorage().getCacheObject(key);
    }

    @Override
    public void set(String key, String value, long timeout) {
        this.setObject(key, value, timeout);
    }

    @Override
    public void update(String key, String value) {
        this.updateObject(key, value);
    }

    @Override
    public void delete(String key) {
        authStorage().deleteObject(key);
    }

    @Override
    public long getTimeout(String key) {
        return authStorage().objExpireTime(key);
    }

    @Override
    public void updateTimeout(String key, long timeout) {
        this.updateObjectTimeout(key, timeout);
    }

    @Override
    public Object getObject(String key) {
        return authStorage().getCacheObject(key);
    }

    @Override
    public <T> T getObject(String key, Class<T> classType) {
        // classType is not passed on to the storage service; the stored value is returned as is.
        return authStorage().getCacheObject(key);
    }

    @Override
    public void setObject(String key, Object object, long timeout) {
        // 0 或 -2 及以下不写入
        if (timeout == 0 || timeout <= SaTokenDao.NOT_VALUE_EXPIRE) {
            return;
        }
        authStorage().setCacheObject(key, object, timeout);
    }

    @Override
    public void updateObject(String key, Object object) {
        long expire = this.getObjectTimeout(key);
        // -2 = 无此键
        if (expire == SaTokenDao.NOT_VALUE_EXPIRE) {
            return;
        }
        // The value is rewritten with the key's remaining expiry, so a key left with 600 seconds
        // keeps about 600, and a permanent key (-1) stays permanent.
        this.setObject(key, object, expire);
    }

    @Override
    public void deleteObject(String key) {
        authStorage().deleteObject(key);
    }

    @Override
    public long getObjectTimeout(String key) {
        return authStorage().objExpireTime(key);
    }

    @Override
    public void updateObjectTimeout(String key, long timeout) {
        // Making a key permanent is done by rewriting its value with timeout -1, because the
        // expire call below only takes a finite duration. If the key is already permanent, nothing
        // changes.
        if (timeout == SaTokenDao.NEVER_EXPIRE) {
            long expire = this.getTimeout(key);
            if (expire != SaTokenDao.NEVER_EXPIRE) { 	// 如果原来的未过期时间不是永久，则重新写入
                this.setObject(key, this.getObject(key), timeout);
            }
        } else {
            // Any other timeout only resets the key's expiry, counted in seconds, and leaves the
            // value untouched.
            authStorage().expire(key, timeout, TimeUnit.SECONDS);
        }
    }

    /**
     * 搜索数据
     */
    @Override
    public List<String> searchData(String prefix, String keyword, int start, int size, boolean sortType) {
        // With prefix "p:" and keyword "abc" the pattern is "p:*abc*"; without a keyword it is
        // "p:*". SaFoxUtil.searchList then pages the matching keys from start by size, ordered by
        // sortType.
        String pattern = prefix + "*";
        if (StringUtils.isNotEmpty(keyword)) {
            pattern += keyword + "*";
        }
        Collection<String> keys = authStorage().keys(pattern);
        List<String> list = new ArrayList<>(keys);
        return SaFoxUtil.searchList(list, start, size, sortType);
    }

    /**
     * Resolved lazily because SaPlugin.install creates this DAO with new, outside Spring
     * injection, so the bean can only be fetched through SpringUtil.
     */
    private AuthStorageService authStorage() {
        if (this.authStorageService == null) {
            this.authStorageService = SpringUtil.getBean(AuthStorageService.class);
        }
        return this.authStorageService;
    }
}
