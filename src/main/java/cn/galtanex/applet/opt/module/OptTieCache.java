/*
 * Describes a tree of entity relations: the entity class, a one-to-many flag, the foreign key, a
 * description and child nodes. Lombok adds only getters, so build(clazz), the chained setters and
 * build() are the only way to set the fields.
 */
package cn.galtanex.applet.opt.module;

import java.util.List;

import lombok.Getter;

/**
 * 接口参数中实体的关联关系（父 → 子）
 */
@Getter
public class OptTieCache<T> {

    private Class<T> clazz;

    /**
     * 是否一对多
     */
    private boolean array;

    /**
     * 关联父表的外键字段
     */
    private String key;

    private String desc;

    /**
     * Stays null unless subs() was called.
     */
    private List<OptTieCache<?>> subs;

    public static <T> OptTieBuild<T> build(Class<T> clazz) {
        return new OptTieBuild<>(clazz);
    }

    public static class OptTieBuild<T> {
        /**
         * The builder writes straight into this one instance's private fields. build() returns
         * that same object each time, so setter calls after build() still change it.
         */
        private final OptTieCache<T> cache = new OptTieCache<>();

        private OptTieBuild(Class<T> clazz) {
            cache.clazz = clazz;
        }

        public OptTieBuild<T> array(boolean array) {
            cache.array = array;
            return this;
        }

        public OptTieBuild<T> key(String key) {
            cache.key = key;
            return this;
        }

        public OptTieBuild<T> desc(String desc) {
            cache.desc = desc;
            return this;
        }

        public OptTieBuild<T> subs(List<OptTieCache<?>> subs) {
            cache.subs = subs;
            return this;
        }

        public OptTieCache<T> build() {
            return cache;
        }
    }
}
