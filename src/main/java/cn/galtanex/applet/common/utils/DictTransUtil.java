/*
 * Translates dictionary values into labels using a shared map that load builds from
 * DictDataService.allDictCache(). dictCache rebuilds the map once it is older than EXPIRE_MILLIS
 * or after clear. Each dictionary type maps to a DictPairCache, which holds the value-to-I18nName
 * entries and a flag set when any entry had localized labels. dictTrans uses that flag to decide
 * whether to look up the user's locale.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.biz.system.service.DictDataService;
import cn.galtanex.applet.common.annotation.DictTrans;
import cn.galtanex.applet.common.core.model.DictDataVo;
import cn.galtanex.applet.common.core.model.I18nName;
import cn.galtanex.applet.common.holder.UserContextHolder;
import cn.galtanex.applet.common.recode.DictPairCache;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 字典翻译：按字典类型与键值取字典标签（按当前语言） <br>
 * 字典数据取自字典服务 DictDataService.allDictCache()，本地缓存一分钟
 */
public class DictTransUtil {

    private static final long EXPIRE_MILLIS = 60_000L;

    /**
     * Volatile so that a map published under the lock is visible to readers that skip the lock;
     * reloads write cache and loadTime only inside that lock.
     */
    private static volatile Map<String, DictPairCache> cache;
    private static volatile long loadTime;

    private DictTransUtil() {
    }

    /**
     * 字典翻译
     *
     * @param value 字典键值
     * @param dict  字典注解
     * @return 字典标签，没有时返回null
     */
    public static String dictTrans(String value, DictTrans dict) {
        if (value == null || dict == null) {
            return null;
        }
        // dict.value() is the dictionary type; an unknown type gives null.
        DictPairCache pair = dictCache().get(dict.value());
        if (pair == null) {
            return null;
        }
        I18nName name = pair.map().get(value);
        if (name == null) {
            return null;
        }
        // If no entry in the type had localized labels, the locale lookup is skipped.
        if (!pair.i18n()) {
            return name.getName();
        }
        // If getting the locale fails, tryCatch gives null, the language becomes empty, and the
        // base name is used.
        Locale locale = AppletUtil.tryCatch(UserContextHolder::getLocale);
        String language = locale == null ? "" : locale.getLanguage();
        String label = switch (language) {
            case "en" -> name.getEnName();
            case "es" -> name.getEsName();
            case "fr" -> name.getFrName();
            case "ja" -> name.getJaName();
            default -> name.getName();
        };
        // Falls back to the base name when the localized label is blank. For example, with locale
        // ja and an empty jaName, the base name is returned.
        return StringUtils.defaultIfBlank(label, name.getName());
    }

    /**
     * 清除缓存，下次翻译时重新加载
     */
    public static void clear() {
        // Only clears the map; loadTime is left as it is, but a null map alone forces a reload on
        // the next call.
        cache = null;
    }

    private static Map<String, DictPairCache> dictCache() {
        Map<String, DictPairCache> c = cache;
        // Double-checked: the test without the lock avoids locking on most calls, and the repeat
        // test inside the lock stops several threads from reloading at once. For example, if the
        // map was loaded at time 0, a call at 60,001 ms reloads it.
        if (c == null || System.currentTimeMillis() - loadTime > EXPIRE_MILLIS) {
            synchronized (DictTransUtil.class) {
                if (cache == null || System.currentTimeMillis() - loadTime > EXPIRE_MILLIS) {
                    cache = load();
                    loadTime = System.currentTimeMillis();
                }
                // Reads cache inside the lock, so the caller gets either the map it just loaded or
                // one another thread loaded.
                c = cache;
            }
        }
        return c;
    }

    private static Map<String, DictPairCache> load() {
        Map<String, List<DictDataVo>> all = SpringUtil.getBean(DictDataService.class).allDictCache();
        Map<String, DictPairCache> result = new HashMap<>();
        // A null result from the service gives an empty map, which is still cached until it
        // expires.
        if (all != null) {
            all.forEach((type, list) -> {
                Map<String, I18nName> map = new HashMap<>();
                boolean i18n = false;
                for (DictDataVo d : list) {
                    I18nName name = d.getI18nLabel();
                    // An entry without localized data gets an empty I18nName; an entry with it
                    // marks the whole type as localized.
                    if (name == null) {
                        name = new I18nName();
                    } else {
                        i18n = true;
                    }
                    if (StringUtils.isBlank(name.getName())) {
                        // A blank base name is filled from the plain dictionary label, so the
                        // default branch always has something to return when a label exists.
                        name.setName(d.getDictLabel());
                    }
                    // If two entries in one type share a dictValue, the later one replaces the
                    // earlier.
                    map.put(d.getDictValue(), name);
                }
                result.put(type, new DictPairCache(i18n, map));
            });
        }
        return result;
    }
}
