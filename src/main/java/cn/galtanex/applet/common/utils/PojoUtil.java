package cn.galtanex.applet.common.utils;

import com.fasterxml.jackson.databind.BeanProperty;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * 对象、集合、反射相关工具
 */
public class PojoUtil {

    private PojoUtil() {
    }

    /**
     * 强制类型转换（去掉未检查转换的警告）
     *
     * @param o   对象
     * @param <T> 目标类型
     * @return 转换后的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object o) {
        return (T) o;
    }

    /**
     * 集合转换
     *
     * @param c 集合
     * @param f 转换方法
     * @return 新列表，集合为空时返回空列表
     */
    public static <T, R> List<R> toList(Collection<T> c, Function<? super T, ? extends R> f) {
        List<R> list = new ArrayList<>();
        if (c != null) {
            for (T t : c) {
                list.add(f.apply(t));
            }
        }
        return list;
    }

    /**
     * 逗号分隔的字符串转列表（去掉空白项）
     *
     * @param csv 逗号分隔的字符串
     * @return 列表
     */
    public static List<String> singleToList(String csv) {
        List<String> list = new ArrayList<>();
        if (StringUtils.isNotBlank(csv)) {
            for (String s : csv.split(",")) {
                if (StringUtils.isNotBlank(s)) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    /**
     * 数组转列表（可修改）
     */
    @SafeVarargs
    public static <T> List<T> arrayToList(T... a) {
        return a == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(a));
    }

    /**
     * 集合转数组
     *
     * @param c    集合
     * @param type 元素类型
     * @return 数组
     */
    public static <T> T[] toArray(Collection<T> c, Class<T> type) {
        T[] array = cast(Array.newInstance(type, c == null ? 0 : c.size()));
        return c == null ? array : c.toArray(array);
    }

    /**
     * 按属性名复制对象
     *
     * @param src  源对象
     * @param type 目标类型
     * @return 目标对象，源对象为空时返回null
     */
    public static <T> T copyBean(Object src, Class<T> type) {
        if (src == null) {
            return null;
        }
        T t = BeanUtils.instantiateClass(type);
        BeanUtils.copyProperties(src, t);
        return t;
    }

    /**
     * 按属性名复制列表
     */
    public static <T> List<T> copyList(Collection<?> src, Class<T> type) {
        return toList(src, s -> copyBean(s, type));
    }

    /**
     * 分组（保持原顺序）
     */
    public static <T, K> Map<K, List<T>> groupMap(Collection<T> c, Function<? super T, ? extends K> key) {
        Map<K, List<T>> map = new LinkedHashMap<>();
        if (c != null) {
            for (T t : c) {
                map.computeIfAbsent(key.apply(t), k -> new ArrayList<>()).add(t);
            }
        }
        return map;
    }

    /**
     * 列表转Map，相同的key取后者
     */
    public static <T, K> Map<K, T> toMap(Collection<T> c, Function<T, K> key) {
        return toMap(c, key, Function.identity());
    }

    /**
     * 列表转Map，相同的key取后者，value可以为空
     */
    public static <T, K, V> Map<K, V> toMap(Collection<T> c, Function<T, K> key, Function<T, V> value) {
        Map<K, V> map = new HashMap<>();
        if (c != null) {
            for (T t : c) {
                map.put(key.apply(t), value.apply(t));
            }
        }
        return map;
    }

    /**
     * 取属性值：Map取key，对象优先用getter，没有getter时直接读字段
     *
     * @param bean 对象
     * @param name 属性名
     * @return 属性值
     */
    public static <T> T getProperty(Object bean, String name) {
        if (bean == null || StringUtils.isBlank(name)) {
            return null;
        }
        if (bean instanceof Map<?, ?> map) {
            return cast(map.get(name));
        }
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        if (wrapper.isReadableProperty(name)) {
            return cast(wrapper.getPropertyValue(name));
        }
        Field field = FieldUtils.getField(bean.getClass(), name, true);
        return field == null ? null : getProperty(bean, field);
    }

    /**
     * 读字段值
     */
    public static <T> T getProperty(Object bean, Field f) {
        try {
            return cast(FieldUtils.readField(f, bean, true));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 设置属性值：优先用setter（会做类型转换），没有setter时直接写字段
     */
    public static void setProperty(Object bean, String name, Object value) {
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        if (wrapper.isWritableProperty(name)) {
            wrapper.setPropertyValue(name, value);
            return;
        }
        try {
            FieldUtils.writeField(bean, name, value, true);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 字段的取值与赋值方法
     *
     * @param f     字段
     * @param field true 直接读写字段；false 使用getter/setter，没有时读写字段
     * @return key 取值方法，value 赋值方法
     */
    public static <P extends Pair<? extends Function<?, ?>, ? extends BiConsumer<?, ?>>> P getSet(Field f, boolean field) {
        String name = f.getName();
        Function<Object, Object> getter = field ? o -> getProperty(o, f) : o -> getProperty(o, name);
        BiConsumer<Object, Object> setter = field ? (o, v) -> {
            try {
                FieldUtils.writeField(f, o, v, true);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        } : (o, v) -> setProperty(o, name, v);
        return cast(ImmutablePair.of(getter, setter));
    }

    /**
     * 类的全部非静态字段（含父类）
     */
    public static List<Field> allField(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Field f : FieldUtils.getAllFieldsList(c)) {
            if (!Modifier.isStatic(f.getModifiers())) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * 泛型参数类型：如 BaseRequest&lt;Foo&gt; 返回 Foo，非泛型返回类本身
     */
    public static Class<?> getGenericType(Type t) {
        if (t instanceof ParameterizedType pt) {
            Type[] args = pt.getActualTypeArguments();
            return args.length > 0 ? getRawType(args[0]) : getRawType(pt.getRawType());
        }
        return getRawType(t);
    }

    private static Class<?> getRawType(Type t) {
        if (t instanceof Class<?> c) {
            return c;
        }
        if (t instanceof ParameterizedType pt) {
            return getRawType(pt.getRawType());
        }
        return null;
    }

    /**
     * 给对象的列表属性追加元素，列表为空时新建
     */
    public static <T, E> void setBeanList(T bean, E item, Function<T, List<E>> getter, BiConsumer<T, List<E>> setter) {
        List<E> list = getter.apply(bean);
        if (list == null) {
            list = new ArrayList<>();
            setter.accept(bean, list);
        }
        list.add(item);
    }

    /**
     * 扫描包下的全部子类或实现类（含枚举，不含接口与父类本身）
     *
     * @param parent      父类或接口
     * @param basePackage 扫描的包
     * @return 子类列表
     */
    public static <T> List<Class<T>> subClasses(Class<T> parent, String basePackage) {
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition bd) {
                return bd.getMetadata().isIndependent() && !bd.getMetadata().isInterface();
            }
        };
        provider.addIncludeFilter(new AssignableTypeFilter(parent));
        List<Class<T>> list = new ArrayList<>();
        ClassLoader loader = ClassUtils.getDefaultClassLoader();
        for (BeanDefinition bd : provider.findCandidateComponents(basePackage)) {
            Class<?> c = ClassUtils.resolveClassName(bd.getBeanClassName(), loader);
            if (c != parent) {
                list.add(cast(c));
            }
        }
        return list;
    }

    /**
     * url查询参数（a=1&amp;b=2）转对象，未知或无法转换的参数忽略
     *
     * @param queryString 查询参数
     * @param type        对象类型
     * @return 对象，查询参数为空时返回null
     */
    public static <T> T paramsBean(String queryString, Class<T> type) {
        if (StringUtils.isBlank(queryString)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String kv : StringUtils.removeStart(queryString.trim(), "?").split("&")) {
            if (StringUtils.isNotBlank(kv)) {
                String k = StringUtils.substringBefore(kv, "=");
                String v = kv.contains("=") ? StringUtils.substringAfter(kv, "=") : "";
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        T t = BeanUtils.instantiateClass(type);
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(t);
        map.forEach((k, v) -> {
            if (wrapper.isWritableProperty(k)) {
                try {
                    wrapper.setPropertyValue(k, v);
                } catch (TypeMismatchException ignored) {
                    // 无法转换的参数忽略
                }
            }
        });
        return t;
    }

    /**
     * 取序列化属性上的注解
     *
     * @param p       属性
     * @param context true 属性上没有时再取类上的注解
     * @param a       注解类型
     * @return 注解，没有时返回null
     */
    public static <A extends Annotation> A annotationSerializable(BeanProperty p, boolean context, Class<A> a) {
        if (p == null) {
            return null;
        }
        A ann = p.getAnnotation(a);
        if (ann == null && context) {
            ann = p.getContextAnnotation(a);
        }
        return ann;
    }
}
