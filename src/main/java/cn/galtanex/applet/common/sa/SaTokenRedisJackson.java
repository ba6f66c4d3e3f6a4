/*
 * Stores Sa-Token's data in Redis through RedisUtil and makes Sa-Token build sessions as the
 * Jackson-customized type. String and object operations call the same RedisUtil methods, so both
 * share one key space. Every write goes through setValue, which drops timeouts that mean no
 * storage, and the update methods reuse a key's remaining lifetime so a rewrite keeps its expiry.
 */
package cn.galtanex.applet.common.sa;

import cn.dev33.satoken.dao.SaTokenDao;
import cn.dev33.satoken.fun.strategy.SaCreateSessionFunction;
import cn.dev33.satoken.strategy.SaStrategy;
import cn.dev33.satoken.util.SaFoxUtil;
import cn.galtanex.applet.common.utils.RedisUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * 使用 Jackson 序列化策略的Redis实现类
 */
@Component
public class SaTokenRedisJackson implements SaTokenDao {
    public boolean isInit;
    private final Logger log = LoggerFactory.getLogger(SaTokenRedisJackson.class);

    /**
     * Spring calls this at context startup, so init runs then. The bean hands Sa-Token the same
     * session constructor that init puts into its strategy.
     */
    @Bean
    public SaCreateSessionFunction initSession() {
        init();
        return SaSessionForJacksonCustomized::new;
    }

    public void init() {
        // 替换指定策略
        if (!this.isInit) {
            // 修改Token-Session相关接口实现
            SaStrategy.instance.createSession = SaSessionForJacksonCustomized::new;
        }
    }

    // ---------- String 数据读写 ----------
    @Override
    public String get(String key) {
        return RedisUtil.getCacheObject(key);
    }

    // 写入String类型, 过期时间单位=秒
    @Override
    public void set(String key, String value, long timeout) {
        setValue(key, value, timeout);
    }

    // 修改String类型
    @Override
    public void update(String key, String value) {
        // 判断是否有过期时间
        long expire = getTimeout(key);
        // -2 = 无此键
        if (expire == SaTokenDao.NOT_VALUE_EXPIRE) {
            return;
            // -1 = 永不过期
        }
        // Rewrites the value with its remaining lifetime as the timeout, so the expiry stays where
        // it was: 120 seconds left gives set(key, value, 120). A -1 (never expire) result also
        // reaches this line.
        this.set(key, value, expire);
    }

    @Override
    public void delete(String key) {
        RedisUtil.deleteObject(key);
    }

    @Override
    public long getTimeout(String key) {
        return RedisUtil.objExpireTime(key);
    }

    // 修改指定key的剩余存活时间
    @Override
    public void updateTimeout(String key, long timeout) {
        // 判断是否想要设置为永久
        if (timeout == SaTokenDao.NEVER_EXPIRE) {
            // Going permanent needs a rewrite rather than an expire call, so the value is read and
            // stored again with timeout -1, unless the key is already permanent.
            long expire = getTimeout(key);
            // 如果原来就是永久, 则不处理
            if (expire != SaTokenDao.NEVER_EXPIRE) {
                // 否则设置为永久
                set(key, get(key), timeout);
            }
            return;
        }
        // Any other timeout only resets the key's lifetime, counted in seconds.
        RedisUtil.expire(key, timeout, TimeUnit.SECONDS);
    }

    // ---------- Object 数据读写 ----------
    @Override
    public Object getObject(String key) {
        return RedisUtil.getCacheObject(key);
    }

    // 写入Object类型, 过期时间单位=秒
    @Override
    public void setObject(String key, Object object, long timeout) {
        setValue(key, object, timeout);
    }

    // 修改Object类型
    @Override
    public void updateObject(String key, Object object) {
        // 判断是否有过期时间
        long expire = getObjectTimeout(key);
        // -2 = 无此键
        if (expire == SaTokenDao.NOT_VALUE_EXPIRE) {
            return;
            // -1 = 永不过期
        }
        // Same rule as update: the object is stored again with its remaining lifetime, and a
        // missing key is left unwritten.
        this.setObject(key, object, expire);
    }

    @Override
    public void deleteObject(String key) {
        RedisUtil.deleteObject(key);
    }

    @Override
    public long getObjectTimeout(String key) {
        return RedisUtil.objExpireTime(key);
    }

    // 修改指定key的剩余存活时间
    @Override
    public void updateObjectTimeout(String key, long timeout) {
        // 判断是否想要设置为永久
        if (timeout == SaTokenDao.NEVER_EXPIRE) {
            long expire = getObjectTimeout(key);
            // 如果原来就是永久, 则不处理
            if (expire != SaTokenDao.NEVER_EXPIRE) {
                // 否则设置为永久
                setObject(key, getObject(key), timeout);
            }
            return;
        }
        RedisUtil.expire(key, timeout, TimeUnit.SECONDS);
    }

    // ---------- 查询 ----------
    @Override
    public List<String> searchData(String prefix, String keyword, int start, int size, boolean sortType) {
        // Builds a glob pattern: prefix "tok:" with keyword "ab" gives "tok:*ab*", and with no
        // keyword it gives just "tok:*".
        String pattern = prefix + "*";
        if (StringUtils.isNotEmpty(keyword)) {
            pattern = pattern + keyword + "*";
        }
        // Every matching key is fetched first. SaFoxUtil.searchList then pages the list from start
        // for size entries, ordered by sortType.
        Collection<String> keys = RedisUtil.keys(pattern);
        List<String> list = new ArrayList<>(keys);

        // 查询数据
        return SaFoxUtil.searchList(list, start, size, sortType);
    }

    // ---------- 私有方法 ----------

    /**
     * 存储数据到Redis中，如果 timeout 为 0 或小于 -1，则不存储
     *
     * @param key     键
     * @param value   值
     * @param timeout 时间
     */
    private void setValue(String key, Object value, long timeout) {
        // Timeout 0 and anything at or below -2, the no-value marker, write nothing. Only -1 and
        // positive seconds reach Redis, so timeout -5 returns early while 30 stores for 30
        // seconds.
        if (timeout == 0 || timeout <= NOT_VALUE_EXPIRE) {
            return;
        }
        RedisUtil.setCacheObject(key, value, timeout);
    }
}
