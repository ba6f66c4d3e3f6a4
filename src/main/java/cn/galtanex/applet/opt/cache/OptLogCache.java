/*
 * Resolves annotation and reflection metadata for operation logging and caches it read-through: a
 * Redis hit is returned as stored, and a miss is built, written back and returned. Three kinds
 * share the "jby:biz:opt_log:" key prefix: the OptLogMain header per controller method, the
 * OptMapperTable per entity class, and the OptIgnore method names per class. clearApiBaseInfo
 * passes that prefix to RedisUtil.deleteKeys so later lookups rebuild from annotations. Tie
 * relations live instead in an in-process map that the clear does not touch.
 */
package cn.galtanex.applet.opt.cache;

import cn.galtanex.applet.common.annotation.OptIgnore;
import cn.galtanex.applet.common.annotation.OptLog;
import cn.galtanex.applet.common.annotation.OptLogField;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.common.utils.RedisUtil;
import cn.galtanex.applet.opt.config.OptLogProperties;
import cn.galtanex.applet.opt.constant.OptLogConstant;
import cn.galtanex.applet.opt.module.OptLogMain;
import cn.galtanex.applet.opt.module.OptMapperColumn;
import cn.galtanex.applet.opt.module.OptMapperTable;
import cn.galtanex.applet.opt.module.OptTieRelation;
import cn.galtanex.applet.opt.util.OptUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 缓存数据
 */
public class OptLogCache {

    private static final Logger log = LoggerFactory.getLogger(OptLogCache.class);

    /**
     * 缓存主数据
     */
    private static final String CACHE_MAIN_KEY = "jby:biz:opt_log:api:";
    /**
     * 缓存 表 DO
     */
    private static final String CACHE_TABLE_KEY = "jby:biz:opt_log:table:";
    /**
     * 缓存 日志忽略的方法
     */
    private static final String CACHE_IGNORE_KEY = "jby:biz:opt_log:ignore:";

    /**
     * Keyed by the class given to optTie and held only in this JVM; nothing in this class ever
     * removes an entry.
     */
    private static final Map<Class<?>, OptTieRelation<?>> TIE_MAP = new ConcurrentHashMap<>();

    /**
     * 清除基本缓存
     */
    public static boolean clearApiBaseInfo() {
        return RedisUtil.deleteKeys("jby:biz:opt_log:");
    }

    /**
     * @param controller     控制层
     * @param method         方法
     * @param isDataLog      是否同时记录表字段修改内容
     * @return OptLogMain
     */
    public static OptLogMain apiBaseInfo(Class<?> controller, Method method, boolean isDataLog, HttpServletRequest request) {
        String className = controller.getName();
        String methodName = method.getName();
        // For example "com.x.UserController" and "save" give Redis key
        // "jby:biz:opt_log:api:com.x.UserController.save"; overloads of one name share that entry,
        // and isDataLog is not in the key, so the first call decides the cached tie.
        String key = className + "." + methodName;
        String redisKey = String.format(CACHE_MAIN_KEY + "%s", key);
        OptLogMain main = RedisUtil.getCacheObject(redisKey);
        // On a hit only the URI is replaced with the current request's; requestMethod and every
        // other field stay as first built.
        if (main != null) {
            main.setOptUrl(request.getRequestURI());
            return main;
        }
        main = new OptLogMain();
        String title = null;
        String moduleName = null;
        // The method must carry OptLog: the value is used below without a null check.
        OptLog optLog = method.getAnnotation(OptLog.class);
        // Module and title each prefer the OptLog value when not blank, then fall back to the
        // controller's Tag description or the method's Operation summary, and stay null if neither
        // is present.
        if (StringUtils.isNotBlank(optLog.module())) {
            moduleName = optLog.module();
        } else {
            Tag tag = controller.getAnnotation(Tag.class);
            if (tag != null) {
                moduleName = tag.description();
            }
        }
        if (StringUtils.isNotBlank(optLog.title())) {
            title = optLog.title();
        } else {
            Operation operation = method.getAnnotation(Operation.class);
            if (operation != null) {
                title = operation.summary();
            }
        }
        Class<?> tie = null;
        String requestMethod = request.getMethod();
        // The tie is resolved only when both the caller and the annotation ask for data logging;
        // Void.class is taken as unset and replaced by OptUtil.firstMethodParams for the request
        // method.
        if (isDataLog && optLog.dataLog()) {
            tie = optLog.tie();
            if (tie == Void.class) {
                tie = OptUtil.firstMethodParams(method, requestMethod);
            }
            // A missing tie is logged but not fatal: the header is still built and cached with tie
            // null, so the error is not logged again until the cache is cleared.
            if (tie == null) {
                log.error("不记录修改日志详情，请设置日志参数的关联关系！{}.{}", className, methodName);
            }
        }
        main.setModuleName(moduleName);
        main.setTitle(title);
        main.setMethodName(key + "()");
        main.setBusinessType(optLog.bizType().getCode());
        main.setOptType(optLog.optType().getCode());
        main.setOptUrl(request.getRequestURI());
        main.setRequestMethod(requestMethod);
        if (optLog.saveParams()) {
            main.setSaveParams(true);
        }
        main.setTie(tie);
        RedisUtil.setCacheObject(redisKey, main);
        return main;
    }

    /**
     * 获取表 base info
     */
    public static OptMapperTable getCacheTableInfo(Class<?> clazz, OptLogProperties properties) {
        // Results marked not to record are cached too, so an excluded class is not examined again
        // until the cache is cleared.
        String redisKey = String.format(CACHE_TABLE_KEY + "%s", clazz.getName());
        OptMapperTable tableInfo = RedisUtil.getCacheObject(redisKey);
        if (tableInfo != null) {
            return tableInfo;
        }
        tableInfo = generatorTableInfo(clazz, properties);
        RedisUtil.setCacheObject(redisKey, tableInfo);
        return tableInfo;
    }

    public static <T> OptTieRelation<T> optTie(Class<T> clazz) {
        // A null class yields null; otherwise the first call builds the relation with
        // OptUtil.optTie and stores it, and later calls return the stored one cast to the
        // requested type.
        if (clazz == null) {
            return null;
        }
        if (TIE_MAP.containsKey(clazz)) {
            return PojoUtil.cast(TIE_MAP.get(clazz));
        }
        OptTieRelation<T> relation = OptUtil.optTie(clazz);
        TIE_MAP.put(clazz, relation);
        return relation;
    }

    public static boolean ignoreMethod(Class<?> clazz, String methodName) {
        // Only methods declared on the class itself are scanned, since getDeclaredMethods skips
        // inherited ones; the list is cached even when empty, and a match is by name alone, so
        // overloads share the flag.
        String redisKey = String.format(CACHE_IGNORE_KEY + "%s", clazz.getName());
        List<String> list = RedisUtil.getCacheObject(redisKey);
        if (list == null) {
            Method[] methods = clazz.getDeclaredMethods();
            list = new ArrayList<>();
            if (ArrayUtils.isNotEmpty(methods)) {
                for (Method method : methods) {
                    OptIgnore optIgnore = method.getAnnotation(OptIgnore.class);
                    if (optIgnore != null) {
                        list.add(method.getName());
                    }
                }
            }
            RedisUtil.setCacheObject(redisKey, list);
        }
        return CollectionUtils.containsAny(list, methodName);
    }

    private static OptMapperTable generatorTableInfo(Class<?> clazz, OptLogProperties properties) {
        OptMapperTable tableInfo = tableBaseInfo(clazz, properties);
        if (!tableInfo.isRecord()) {
            return tableInfo;
        }
        List<Field> fields = PojoUtil.allField(clazz);
        if (CollectionUtils.isEmpty(fields)) {
            return tableInfo;
        }
        List<OptMapperColumn> columns = new ArrayList<>();
        // index counts only accepted fields, so each column's sort becomes the smaller of its
        // accepted position and its OptLogField sort, where fields without OptLogField carry
        // Integer.MAX_VALUE; e.g. the third accepted field gets 2 without the annotation and 0
        // with sort 0.
        int index = 0;
        for (Field field : fields) {
            OptMapperColumn column = column(tableInfo, field, properties);
            if (column == null) {
                continue;
            }
            column.setSort(Math.min(index, column.getSort()));
            columns.add(column);
            index ++;
        }
        if (CollectionUtils.isNotEmpty(columns)) {
            columns.sort(Comparator.comparing(OptMapperColumn::getSort));
            // The skip-list map orders by property name, so iteration follows names, not sort; a
            // column whose property name repeats replaces the earlier one.
            Map<String, OptMapperColumn> propertyMap = new ConcurrentSkipListMap<>();
            for (OptMapperColumn column : columns) {
                propertyMap.put(column.getPropertyName(), column);
            }
            tableInfo.setPropertyMap(propertyMap);
        } else {
            tableInfo.setRecord(false);
        }
        return tableInfo;
    }

    private static OptMapperColumn column(OptMapperTable table, Field field, OptLogProperties properties) {
        field.setAccessible(true);
        String propertyName = field.getName();
        // Default excluded property names are dropped before any annotation is read.
        if (OptLogConstant.DEFAULT_EXCLUDE_FIELDS.contains(propertyName)) {
            return null;
        }
        String columnName = null;
        String columnDesc = null;
        OptMapperColumn column = new OptMapperColumn();
        column.setPropertyName(propertyName);
        column.setTypeClass(field.getType());
        TableId tableId = field.getAnnotation(TableId.class);
        // The table's id column and property are set here even if this field is dropped later by
        // OptLogField ignore or the column filters.
        if (tableId != null) {
            columnName = tableId.value();
            table.setIdColumnName(tableId.value());
            table.setIdPropertyName(propertyName);
        }
        int sort = Integer.MAX_VALUE;
        OptLogField recordField = field.getAnnotation(OptLogField.class);
        if (recordField != null && recordField.ignore()) {
            return null;
        }
        Schema schema = field.getAnnotation(Schema.class);
        if (schema != null) {
            columnDesc = schema.description();
        }
        // OptLogField desc overrides the Schema description even when blank; a blank description
        // then falls back to the column name.
        if (recordField != null) {
            columnDesc = recordField.desc();
            sort = recordField.sort();
        }
        // The column name is the TableId value when not blank, else the TableField value, and
        // stays null with neither.
        if (StringUtils.isBlank(columnName)) {
            TableField tableField = field.getAnnotation(TableField.class);
            if (tableField != null) {
                columnName = tableField.value();
            }
        }
        if (StringUtils.isBlank(columnDesc)) {
            columnDesc = columnName;
        }
        column.setColumnName(columnName);
        column.setColumnDesc(columnDesc);
        if (OptUtil.exclude(columnName, properties.getIncludeColumns(), properties.getExcludeColumns())) {
            return null;
        }
        column.setSort(sort);
        return column;
    }

    private static OptMapperTable tableBaseInfo(Class<?> clazz, OptLogProperties properties) {
        OptMapperTable tableInfo = new OptMapperTable();
        tableInfo.setType(clazz);
        // 实体类名
        String entityName = clazz.getSimpleName();
        tableInfo.setEntityName(entityName);
        Schema classSchema = clazz.getAnnotation(Schema.class);
        TableName tn = clazz.getAnnotation(TableName.class);
        String tableName = null;
        String tableDesc = null;
        if (classSchema != null) {
            tableDesc = classSchema.description();
        }
        if (tn != null) {
            tableName = tn.value();
        } else {
            tableName = TableInfoHelper.getTableInfo(clazz).getTableName();
        }
        tableInfo.setTableName(tableName);
        tableInfo.setTableDesc(tableDesc);
        assert tableName != null;
        // The default exclusion list is matched against the lower-cased name while the configured
        // lists get it as written; either match stops recording, but only a default-list match
        // marks the table as a log table.
        if (CollectionUtils.containsAny(OptLogConstant.DEFAULT_EXCLUDE_TABLE, tableName.toLowerCase()) || OptUtil.exclude(tableName, properties.getIncludeTables(), properties.getExcludeTables())) {
            tableInfo.setRecord(false);
            if (CollectionUtils.containsAny(OptLogConstant.DEFAULT_EXCLUDE_TABLE, tableName.toLowerCase())) {
                tableInfo.setLogTable(true);
            }
        }
        return tableInfo;
    }
}
