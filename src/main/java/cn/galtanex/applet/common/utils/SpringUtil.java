package cn.galtanex.applet.common.utils;

import java.util.Map;
import java.util.function.Function;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring 容器工具 <br>
 * 作为 BeanFactoryPostProcessor 最先创建，其他类的静态初始化可以直接取 bean
 */
@Component
public class SpringUtil implements BeanFactoryPostProcessor, ApplicationContextAware {

    /**
     * Set in postProcessBeanFactory, before ordinary beans are created, so other classes can look
     * up beans during static initialisation. applicationContext is used only while this is null.
     */
    private static ConfigurableListableBeanFactory beanFactory;
    private static ApplicationContext applicationContext;

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory factory) throws BeansException {
        SpringUtil.beanFactory = factory;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringUtil.applicationContext = context;
    }

    /**
     * 当前容器
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * 按类型取 bean
     */
    public static <T> T getBean(Class<T> clazz) {
        // Falls back to the context only when the factory was never set. If neither is set, this
        // throws NullPointerException.
        return beanFactory != null ? beanFactory.getBean(clazz) : applicationContext.getBean(clazz);
    }

    /**
     * 按名称取 bean
     */
    public static <T> T getBean(String name) {
        return PojoUtil.cast(beanFactory != null ? beanFactory.getBean(name) : applicationContext.getBean(name));
    }

    /**
     * 按key取某类型的 bean：缓存为空时把该类型的全部 bean 按 keyFn 放入缓存
     *
     * @param key   key
     * @param type  bean 类型
     * @param cache 缓存
     * @param keyFn 取 bean 的 key
     * @return bean，没有时返回null
     */
    public static <K, T> T beanOfType(K key, Class<? super T> type, Map<K, T> cache, Function<T, K> keyFn) {
        // Double-checked on the cache object itself: the fill happens once, and only while the map
        // is empty. The outer isEmpty and the final get run outside the lock, so pass a
        // thread-safe map.
        if (cache.isEmpty()) {
            synchronized (cache) {
                if (cache.isEmpty()) {
                    Map<String, ? super T> beans = beanFactory != null ? beanFactory.getBeansOfType(type)
                            : applicationContext.getBeansOfType(type);
                    beans.values().forEach(b -> {
                        T t = PojoUtil.cast(b);
                        // Beans mapping to the same key overwrite each other, and the last one
                        // iterated wins.
                        cache.put(keyFn.apply(t), t);
                    });
                }
            }
        }
        // A null key returns null, but it still triggers the fill above.
        return key == null ? null : cache.get(key);
    }
}
