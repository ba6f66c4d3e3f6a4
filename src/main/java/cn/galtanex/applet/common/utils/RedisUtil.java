package cn.galtanex.applet.common.utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.RedisStringCommands;
import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ScanOptions;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.data.redis.core.types.Expiration;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.support.atomic.RedisAtomicLong;

/**
 * spring RedisTemplate 工具类
 */
public class RedisUtil {

    protected static final RedisTemplate<String, Object> REDIS_TEMPLATE = SpringUtil.getBean("objRedisTemplate");
    protected static final RedisTemplate<String, String> STRING_REDIS_TEMPLATE = SpringUtil.getBean("stringRedisTemplate");
    private static final Logger log = LoggerFactory.getLogger(RedisUtil.class);

    /**
     * 缓存基本的对象，Integer、String、实体类等
     *
     * @param key   缓存的键值
     * @param value 缓存的值
     */
    public static <T> void setCacheObject(final String key, final T value) {
        REDIS_TEMPLATE.opsForValue().set(key, value);
    }

    /**
     * 缓存基本的对象，Integer、String、实体类等
     *
     * @param key      缓存的键值
     * @param value    缓存的值
     * @param timeout  时间
     * @param timeUnit 时间颗粒度
     */
    public static <T> void setCacheObject(final String key, final T value, final long timeout, final TimeUnit timeUnit) {
        if (timeout > 0) {
            REDIS_TEMPLATE.opsForValue().set(key, value, timeout, timeUnit);
        } else {
            REDIS_TEMPLATE.opsForValue().set(key, value);
        }
    }

    /**
     * 缓存基本的对象，Integer、String、实体类等
     *
     * @param key     缓存的键值
     * @param value   缓存的值
     * @param timeout 时间
     */
    public static <T> void setCacheObject(final String key, final T value, final long timeout) {
        setCacheObject(key, value, timeout, TimeUnit.SECONDS);
    }

    /**
     * 缓存基本的对象，Integer、String、实体类等
     *
     * @param key      缓存的键值
     * @param value    缓存的值
     * @param duration 时间
     */
    public static <T> void setCacheObject(final String key, final T value, final Duration duration) {
        setCacheObject(key, value, duration.getSeconds(), TimeUnit.SECONDS);
    }

    /**
     * 缓存基本的对象，Integer、String、实体类等
     *
     * @param data     缓存的键值
     * @param fun      缓存key的转换方法
     * @param duration 时间
     */
    public static <T> void setCacheObjectBatch(final Map<String, T> data, Function<String, String> fun, final Duration duration) {
        RedisSerializer<String> keySerializer = REDIS_TEMPLATE.getStringSerializer();
        RedisSerializer<T> serializer = PojoUtil.cast(REDIS_TEMPLATE.getValueSerializer());
        REDIS_TEMPLATE.executePipelined((RedisCallback<Object>) connection -> {
            data.forEach((k, v) -> connection.stringCommands().set(
                    Objects.requireNonNull(keySerializer.serialize(fun == null ? k : fun.apply(k))),
                    Objects.requireNonNull(serializer.serialize(v)),
                    Expiration.from(duration), RedisStringCommands.SetOption.UPSERT)
            );
            return null;
        }, serializer);
    }

    /**
     * 缓存基本的对象，Integer、String、实体类等
     *
     * @param key      缓存的键值
     * @param value    缓存的值
     * @param duration 时间
     */
    public static <T> boolean setIfAbsentObject(final String key, final T value, final Duration duration) {
        return Boolean.TRUE.equals(REDIS_TEMPLATE.opsForValue().setIfAbsent(key, value, duration.getSeconds(), TimeUnit.SECONDS));
    }

    /**
     * 设置redis 存储 对象过期时间
     *
     * @param key     key
     * @param timeout 时间（秒）
     */
    public static boolean expire(final String key, final long timeout) {
        return expire(key, timeout, TimeUnit.SECONDS);
    }

    /**
     * 设置redis 存储 对象过期时间
     *
     * @param key      key
     * @param duration duration
     */
    public static boolean expire(final String key, final Duration duration) {
        return expire(key, duration.getSeconds(), TimeUnit.SECONDS);
    }

    /**
     * 设置redis 存储对象过期时间
     *
     * @param key     key
     * @param timeout 时间
     * @param unit    时间颗粒度
     */
    public static boolean expire(final String key, final long timeout, final TimeUnit unit) {
        return REDIS_TEMPLATE.expire(key, timeout, unit);
    }

    /**
     * 获取 redis 存储的 对象的剩余时间
     *
     * @param key key
     */
    public static Long objExpireTime(final String key) {
        return REDIS_TEMPLATE.getExpire(key);
    }

    /**
     * 获取 redis 存储的对象
     *
     * @param key key
     */
    public static <T> T getCacheObject(final String key) {
        Object o = REDIS_TEMPLATE.opsForValue().get(key);
        return PojoUtil.cast(o);
    }

    /**
     * 批量获取 redis 存储的对象
     *
     * @param keyList keys
     */
    public static <T> List<T> cacheByPipelined(List<String> keyList) {
        RedisSerializer<String> keySerializer = REDIS_TEMPLATE.getStringSerializer();
        RedisSerializer<T> serializer = PojoUtil.cast(REDIS_TEMPLATE.getValueSerializer());
        List<Object> list = REDIS_TEMPLATE.executePipelined((RedisCallback<Object>) connection -> {
            keyList.forEach(k -> connection.stringCommands().get(Objects.requireNonNull(keySerializer.serialize(k))));
            return null;
        }, serializer);
        return PojoUtil.cast(list);
    }

    /**
     * 删除 单个对象
     *
     * @param key key
     */
    public static boolean deleteObject(final String key) {
        return REDIS_TEMPLATE.delete(key);
    }

    /**
     * 根据key 匹配删除redis中的对象
     *
     * @param key key
     */
    public static boolean deleteKeys(final String key) {
        String pattern = key;
        if (!Strings.CS.endsWith(key, "*")) {
            pattern = key + "*";
        }
        Collection<String> keys = REDIS_TEMPLATE.keys(pattern);
        if (CollectionUtils.isNotEmpty(keys)) {
            return deleteObject(keys) > 0L;
        }
        return true;
    }

    /**
     * 删除集合对象
     *
     * @param collection 多个对象
     */
    public static long deleteObject(final Collection<String> collection) {
        return REDIS_TEMPLATE.delete(collection);
    }

    /**
     * 获取自增值
     *
     * @param key 自增键
     */
    public static long getIncr(String key, final Duration time) {
        return getIncr(key, time, () -> 0L);
    }

    /**
     * 获取自增值
     *
     * @param key 自增键
     */
    public static long getIncr(String key, final Duration time, Supplier<Long> supplier) {
        synchronized (key.intern()) {
            RedisAtomicLong counter = new RedisAtomicLong(key, Objects.requireNonNull(REDIS_TEMPLATE.getConnectionFactory()));
            long count = counter.getAndIncrement();
            if (count == 0) {
                counter.set(supplier.get() + 1);
                count = counter.getAndIncrement();
            }
            if (time != null) {
                counter.expire(time.getSeconds(), TimeUnit.SECONDS);
            }
            return count;
        }
    }

    /**
     * 设置自增值
     */
    public static long setIncr(String key, long value) {
        synchronized (key.intern()) {
            RedisAtomicLong counter = new RedisAtomicLong(key, Objects.requireNonNull(REDIS_TEMPLATE.getConnectionFactory()));
            counter.set(value);
            return counter.getAndIncrement();
        }
    }

    /**
     * 缓存Map
     *
     * @param key     Redis键
     * @param dataMap 数据
     */
    public static <T> void setCacheMap(final String key, final Map<String, T> dataMap) {
        if (dataMap != null) {
            REDIS_TEMPLATE.opsForHash().putAll(key, dataMap);
        }
    }

    /**
     * 获得缓存的Map
     *
     * @param key Redis键
     */
    public static <T> Map<String, T> getCacheMap(final String key) {
        Map<Object, Object> map = REDIS_TEMPLATE.opsForHash().entries(key);
        return PojoUtil.cast(map);
    }

    /**
     * 往Hash中存入数据
     *
     * @param key     Redis键
     * @param hashKey Hash键
     * @param value   值
     */
    public static void mapPut(String key, String hashKey, Object value) {
        REDIS_TEMPLATE.opsForHash().put(key, hashKey, value);
    }

    /**
     * 获取Hash中的数据
     *
     * @param key     Redis键
     * @param hashKey Hash键
     */
    public static <T> T mapGet(String key, String hashKey) {
        Object v = REDIS_TEMPLATE.opsForHash().get(key, hashKey);
        return PojoUtil.cast(v);
    }

    /**
     * 删除Hash中的数据
     *
     * @param key     Redis键
     * @param hashKey Hash键
     */
    public static void mapRemove(String key, Object... hashKey) {
        REDIS_TEMPLATE.opsForHash().delete(key, hashKey);
    }

    /**
     * 获得缓存的基本对象列表 匹配获取
     *
     * @param pattern 字符串前缀
     */
    public static Collection<String> keys(final String pattern) {
        return REDIS_TEMPLATE.keys(pattern);
    }

    /**
     * 扫描获取
     *
     * @param pattern 匹配规则
     * @param limit   条数
     */
    public static List<String> limitKeys(final String pattern, int limit) {
        String key = pattern;
        if (!Strings.CS.endsWith(pattern, "*")) {
            key = key + "*";
        }
        ScanOptions options = ScanOptions.scanOptions().match(key).count(limit).build();
        RedisSerializer<String> keySerializer = REDIS_TEMPLATE.getStringSerializer();
        return REDIS_TEMPLATE.execute((RedisCallback<List<String>>) connection -> {
            List<String> result = new ArrayList<>(limit);
            try (Cursor<byte[]> cursor = connection.keyCommands().scan(options)) {
                while (cursor.hasNext() && result.size() < limit) {
                    result.add(keySerializer.deserialize(cursor.next()));
                }
            } catch (Exception e) {
                log.error("获取key 错误， {}", e.getMessage());
            }
            return result;
        });
    }

    /**
     * 放入有序set
     *
     * @param key   key
     * @param value v
     * @param score 排序值
     */
    public static Boolean setCacheSet(String key, String value, double score) {
        return REDIS_TEMPLATE.opsForZSet().add(key, value, score);
    }

    /**
     * 有序set 移除值
     *
     * @param key   key
     * @param start 开始
     * @param end   结束
     */
    public static Long removeRangeCacheSet(String key, long start, long end) {
        return REDIS_TEMPLATE.opsForZSet().removeRange(key, start, end);
    }

    /**
     * 有序set 移除值
     *
     * @param key   key
     * @param value 值
     */
    public static Long removeCacheSet(String key, Object... value) {
        return REDIS_TEMPLATE.opsForZSet().remove(key, value);
    }

    /**
     * 获取有序的 结果集
     *
     * @param key   key
     * @param start 开始
     * @param end   结束
     */
    public static Set<ZSetOperations.TypedTuple<String>> rangeWithScore(String key, long start, long end) {
        return STRING_REDIS_TEMPLATE.opsForZSet().rangeWithScores(key, start, end);
    }

    /**
     * 获取有序的 结果集
     *
     * @param key key
     * @param min 最小值
     * @param max 最大值
     */
    public static Set<ZSetOperations.TypedTuple<String>> sortRangeWithScoresCacheSet(String key, double min, double max) {
        return STRING_REDIS_TEMPLATE.opsForZSet().rangeByScoreWithScores(key, min, max);
    }
}
