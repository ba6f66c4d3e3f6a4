/*
 * Wraps MyBatis statement handlers so that, just before an INSERT, UPDATE or DELETE runs, the rows
 * it touches are captured for an operation log bound to the current thread. interceptionChain
 * filters by command type, ignore annotations and the table parsed from the SQL. handleDataLog
 * then gathers old values by turning the statement's WHERE tail into a query through the mapper's
 * selectList, and new values from the parameter object. OptUtil.compare turns the pair into
 * records that are appended to OptLogThreadCache. Exceptions in this path are logged and
 * swallowed, so the real statement still proceeds afterwards.
 */
package cn.galtanex.applet.common.interceptor;

import cn.galtanex.applet.common.annotation.OptIgnore;
import cn.galtanex.applet.common.core.base.BaseEntity;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.common.utils.SpringUtil;
import cn.galtanex.applet.opt.cache.OptLogCache;
import cn.galtanex.applet.opt.cache.OptLogThreadCache;
import cn.galtanex.applet.opt.config.OptLogProperties;
import cn.galtanex.applet.opt.enums.ModeEnum;
import cn.galtanex.applet.opt.module.OptLogCycleInfo;
import cn.galtanex.applet.opt.module.OptLogTableDetail;
import cn.galtanex.applet.opt.module.OptLogTableInfo;
import cn.galtanex.applet.opt.module.OptMapperColumn;
import cn.galtanex.applet.opt.module.OptMapperTable;
import cn.galtanex.applet.opt.module.OptTieRecord;
import cn.galtanex.applet.opt.module.OptTieRelation;
import cn.galtanex.applet.opt.util.OptUtil;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.override.MybatisMapperProxy;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.core.toolkit.MybatisUtils;
import com.baomidou.mybatisplus.core.toolkit.TableNameParser;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import java.lang.reflect.Proxy;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.type.TypeHandlerRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * 目前未对作用域(SQL)进行限定判断
 */
@Intercepts({
    // Both signatures receive the JDBC Statement before it executes, so the query for old values
    // still sees the rows as they were before the change.
    @Signature(type = StatementHandler.class, method = "batch", args = Statement.class),
    @Signature(type = StatementHandler.class, method = "update", args = Statement.class)
})
public class OptLogMybatisInterceptor implements Interceptor {

    // Handed to OptLogCache.getCacheTableInfo when building the per-entity recording metadata.
    private final OptLogProperties properties;
    // A regex for a literal '?'. It is used with replaceFirst, so each call replaces the leftmost
    // remaining placeholder, which follows parameter-mapping order.
    private static final String PLACEHOLDER = "\\?";
    // sqlValue appends the current parameter count, giving names optLogValue0, optLogValue1 and so
    // on.
    private static final String PARAM_PREFIX = "optLogValue";
    private static final Logger log = LoggerFactory.getLogger(OptLogMybatisInterceptor.class);

    public OptLogMybatisInterceptor(OptLogProperties properties) {
        this.properties = properties;
    }

    @Override
    public Object plugin(Object target) {
        // Only StatementHandler targets are wrapped; executors and other plugin targets pass
        // through untouched.
        if (target instanceof StatementHandler) {
            return Plugin.wrap(target, this);
        }
        return target;
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // Logging runs before proceed, because the old-value lookup must read the data before the
        // statement changes it.
        interceptionChain(invocation);
        return invocation.proceed();
    }

    // SQL操作数据库的执行过程
    @SuppressWarnings("unchecked")
    private void interceptionChain(Invocation invocation) {
        // Nothing is recorded unless a log cycle has been opened on this thread.
        if (OptLogThreadCache.empty()) {
            return;
        }

        try {
            // The handler may be wrapped by several plugin proxies; the real handler holds the
            // delegate whose mappedStatement and boundSql are read below.
            StatementHandler statementHandler = getTarget(invocation.getTarget());
            MetaObject metaObject = SystemMetaObject.forObject(statementHandler);

            MappedStatement mappedStatement = (MappedStatement) metaObject.getValue("delegate.mappedStatement");

            // 操作类型
            SqlCommandType type = mappedStatement.getSqlCommandType();

            // 有变化的才处理
            if (SqlCommandType.UPDATE != type && SqlCommandType.DELETE != type && SqlCommandType.INSERT != type) {
                // SELECT and any other command type pass through without logging.
                return;
            }

            String methodId = mappedStatement.getId();
            // 跳过
            if (isIgnoreMethod(methodId)) {
                return;
            }

            BoundSql boundSql = (BoundSql) metaObject.getValue("delegate.boundSql");

            // 根据映射的表名，找出对应的实例对象信息，及对应的表信息
            ImmutablePair<TableInfo, OptMapperTable> tablePair = entityTable(boundSql.getSql());
            // Null when the SQL names no table, MyBatis-Plus knows no entity for it, or the entity
            // has no fields to record.
            if (tablePair == null) {
                return;
            }

            List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
            if (parameterMappings == null) {
                log.warn("未发现更新的字段");
                return;
            }
            // The pair's right side is the recording metadata and its left side is the
            // MyBatis-Plus TableInfo; the parameter order differs from the pair order.
            handleDataLog(methodId, boundSql, tablePair.getRight(), type, tablePair.getLeft(), mappedStatement.getConfiguration());
        } catch (Exception e) {
            // Any exception is only logged; intercept still calls proceed, so the business
            // statement runs regardless.
            log.error("修改记录异常", e);
        }
    }

    /**
     * 处理日志记录
     *
     * @param methodId 方法
     * @param boundSql boundSql
     * @param mapperTable 自定义表信息
     * @param tableInfo mybatis表信息
     * @param type     操作类型
     */
    private void handleDataLog(String methodId, BoundSql boundSql, OptMapperTable mapperTable,
                               SqlCommandType type, TableInfo tableInfo, Configuration configuration) {
        OptLogTableDetail detail = new OptLogTableDetail();
        // The detail carries trace, method and table data shared by every record that
        // OptUtil.compare builds for this statement.
        detail.setTraceId(OptLogThreadCache.getTraceId());
        detail.setMethodId(methodId);
        detail.setTableName(mapperTable.getTableName());
        detail.setTableDesc(mapperTable.getTableDesc());
        detail.setClazz(mapperTable.getType());

        OptLogCycleInfo cycleInfo = OptLogThreadCache.get();
        // main只能有一个
        Class<?> tie = cycleInfo.getMain().getTie();
        // The relation is looked up by the tie class of the cycle's main entry. If it has a record
        // for this entity type, its id names are copied; the foreign id name is then also fetched
        // into each old row.
        OptTieRelation<?> relation = OptLogCache.optTie(tie);
        if (relation != null) {
            Map<Class<?>, OptTieRecord> recordMap = relation.getKeyMap();
            OptTieRecord record = recordMap.get(mapperTable.getType());
            if (record != null) {
                detail.setIdName(record.getIdName());
                detail.setForeignIdName(record.getForeignIdName());
            }
        }

        // 非新增操作，更新、删除等操作，从数据库查询已存在的值（查询当时的sql，获取符合修改条件的值）
        Map<String, Map<String, Object>> oldValues = null;
        // An INSERT has no prior rows to read.
        if (type != SqlCommandType.INSERT) {
            oldValues = oldValuesByDb(configuration, boundSql, mapperTable, tableInfo, detail.getForeignIdName());
        }

        // 非删除操作，更新、新增等操作，获取到新的数据
        List<Map<String, Object>> newValues = null;
        if (type != SqlCommandType.DELETE) {
            Object paramObject = sqlParams(boundSql);
            if (paramObject == null) {
                // The statement is not logged when the parameter is neither an entity nor a list.
                return;
            }
            newValues = newValueMap(paramObject, mapperTable, boundSql.getParameterMappings());
        }

        // An UPDATE whose WHERE matches no rows yields null old values; modeEnum then returns null
        // and nothing is recorded.
        ModeEnum modeEnum = modeEnum(type, newValues, oldValues);
        if (modeEnum != null) {
            // 对比参数
            List<OptLogTableInfo> tbs = OptUtil.compare(newValues, oldValues, mapperTable.getPropertyMap(),
                    detail, modeEnum);
            if (CollectionUtils.isNotEmpty(tbs)) {
                OptLogThreadCache.adds(tbs);
            }
        }
    }

    // Picks the log mode only when the needed data exists. UPDATE needs both new and old values,
    // ADD needs new values and DELETE needs old values; any other case gives null.
    private ModeEnum modeEnum(SqlCommandType type, List<Map<String, Object>> newValues, Map<String, Map<String, Object>> oldValues) {
        ModeEnum mode = null;
        if (SqlCommandType.UPDATE == type && CollectionUtils.isNotEmpty(newValues) && MapUtils.isNotEmpty(oldValues)) {
            mode = ModeEnum.UPDATE;
        } else if (SqlCommandType.INSERT == type && CollectionUtils.isNotEmpty(newValues)) {
            mode = ModeEnum.ADD;
        } else if (SqlCommandType.DELETE == type && MapUtils.isNotEmpty(oldValues)) {
            mode = ModeEnum.DELETE;
        }
        return mode;
    }

    /**
     * 根据执行的 sql，再执行定制的 sql 去数据库中检索原数据<——危险！！！<p>
     * <p>
     * 直接利用原数据修改的sql的条件部分，通过 mybatis 的 select 方法，返回数据
     *
     * @param configuration 全局配置
     * @param boundSql BoundSql
     * @param mapperTable 记录实体信息
     * @param foreignIdName 冗余字段名称
     */
    private Map<String, Map<String, Object>> oldValuesByDb(Configuration configuration, BoundSql boundSql, OptMapperTable mapperTable,
                                                           TableInfo tableInfo, String foreignIdName) {
        Object paramObj = boundSql.getParameterObject();
        List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
        // Whitespace runs are collapsed to single spaces so the keyword searches and the ';' split
        // below work on uniform text.
        String originalSql = boundSql.getSql().replaceAll("\\s+", " ");
        Map<String, Object> sqlParams = new HashMap<>(16);
        // 参数
        if (CollectionUtils.isNotEmpty(parameterMappings) && paramObj != null) {
            TypeHandlerRegistry registry = configuration.getTypeHandlerRegistry();
            // 简单的参数 —— 比如ids之类的int[]集合
            if (registry.hasTypeHandler(paramObj.getClass())) {
                // A parameter with its own type handler is one simple value, so only the first
                // placeholder is replaced.
                originalSql = originalSql.replaceFirst(PLACEHOLDER, sqlValue(paramObj, sqlParams));
            } else {
                // 复杂对象，实体对象，注解为 Update/Param 等情况的
                MetaObject metaObject = configuration.newMetaObject(paramObj);
                // Each mapping in order turns the next '?' into a named marker whose value goes
                // into sqlParams. For example, "UPDATE t SET name=? WHERE id=?" becomes "...
                // name=#{optLogValue0} WHERE id=#{optLogValue1}", with both values stored under
                // those names. A mapping found neither as a getter nor as an additional parameter
                // is skipped.
                for (ParameterMapping pm : parameterMappings) {
                    String proName = pm.getProperty();
                    if (metaObject.hasGetter(proName)) {
                        // 实体字段
                        Object obj = metaObject.getValue(proName);
                        originalSql = originalSql.replaceFirst(PLACEHOLDER, sqlValue(obj, sqlParams));
                    } else if (boundSql.hasAdditionalParameter(proName)) {
                        // ? 字段不在实体对象中，特殊字段 —— 场景注解的情况下
                        Object obj = boundSql.getAdditionalParameter(proName);
                        originalSql = originalSql.replaceFirst(PLACEHOLDER, sqlValue(obj, sqlParams));
                    }
                }
            }
        }

        // 某些情况下，执行的sql中带有类似：<script>标签，或者/** **/注释
        int index = indexOfSqlStart(originalSql);
        // Only a keyword found after position 0 trims a prefix such as a script tag or a comment;
        // -1 and 0 leave the text unchanged.
        if (index > 0) {
            originalSql = originalSql.substring(index);
        }

        // 一个批量修改sql会有多个
        String[] sqlArray = StringUtils.split(originalSql, ";");
        String currentNamespace = tableInfo.getCurrentNamespace();
        // The mapper bean is looked up in Spring by the namespace class name, and its SqlSession
        // runs the mapper's own selectList statement, which takes its conditions from the wrapper.
        MybatisMapperProxy<?> mybatisMapperProxy = MybatisUtils.getMybatisMapperProxy(SpringUtil.getBean(ClassUtils.resolveClassName(currentNamespace, null)));
        SqlSession sqlSession = mybatisMapperProxy.getSqlSession();
        String statementSql = currentNamespace + "." + SqlMethod.SELECT_LIST.getMethod();
        Map<String, Map<String, Object>> listMap = new HashMap<>(16);
        try {
            for (String sql : sqlArray) {
                // Rows are merged by id across statements; a later statement's row replaces an
                // earlier row with the same id.
                Map<String, Map<String, Object>> oneMap = oneSql(sql, sqlSession, statementSql, boundSql, mapperTable, foreignIdName, sqlParams);
                if (oneMap != null) {
                    listMap.putAll(oneMap);
                }
            }
        } catch (Exception e) {
            // A failing query stops the loop, but rows already merged from earlier statements are
            // kept.
            log.error("获取sql 语句错误！", e);
        }

        if (MapUtils.isEmpty(listMap)) {
            // Null rather than an empty map, so that modeEnum treats this as no existing rows.
            return null;
        }
        return listMap;
    }

    // 一个sql进行逻辑
    private Map<String, Map<String, Object>> oneSql(String originalSql, SqlSession sqlSession, String statementSql, BoundSql boundSql,
                                                    OptMapperTable mapperTable, String foreignIdName, Map<String, Object> sqlParams) {
        // 修改的sql转查询
        int where = Strings.CI.lastIndexOf(originalSql, "WHERE");
        // TODO 这里存在缺陷：有多个where时的情况
        String selectSql = where < 0 ? "" : "AND " + originalSql.substring(where + 5);

        // The query map starts with every inlined value so the #{optLogValueN} markers in the
        // appended tail can bind. The wrapper's 1=1 condition plus last() appends "AND" and the
        // text after the last WHERE; SQL with no WHERE appends nothing, so every row of the table
        // is selected.
        Map<String, Object> map = new HashMap<>(16);
        map.putAll(sqlParams);
        // 其他的查询条件，选用兼容sql，不存在的两个字段无法根据主外键查询
        map.put(Constants.WRAPPER, Wrappers.query().eq("1", 1).last(selectSql));

        // Runs through the mapper's session, so its mapping and conditions are applied to the
        // query.
        List<?> data = sqlSession.selectList(statementSql, map);
        if (CollectionUtils.isNotEmpty(data)) {
            Map<String, Map<String, Object>> mapList = new HashMap<>(16);
            for (Object d : data) {
                // 更改后的key，在原数据里没有
                Map<String, Object> vs = valueMap(d, mapperTable, boundSql.getParameterMappings(), foreignIdName);
                // Rows are keyed by the id property's string form; rows with a null id share the
                // null key and overwrite each other.
                mapList.put(MapUtils.getString(vs, mapperTable.getIdPropertyName()), vs);
            }
            return mapList;
        }
        return null;
    }

    // 返回值用作 replaceFirst 的替换内容：参数占位符，参数值放入 params
    private String sqlValue(Object obj, Map<String, Object> params) {
        // Numbering by the map's size keeps names unique as long as entries are only added.
        // quoteReplacement escapes '$' and '\', so replaceFirst inserts the marker literally.
        String name = PARAM_PREFIX + params.size();
        params.put(name, obj);
        return Matcher.quoteReplacement("#{" + name + "}");
    }

    // Returns the earliest position of any of the four keywords followed by a space, or -1. For
    // example, "<script>UPDATE t ..." gives the position of UPDATE, so the tag is cut off.
    private int indexOfSqlStart(String sql) {
        String upperCaseSql = sql.toUpperCase();
        Set<Integer> set = new HashSet<>();
        set.add(upperCaseSql.indexOf("SELECT "));
        set.add(upperCaseSql.indexOf("UPDATE "));
        set.add(upperCaseSql.indexOf("INSERT "));
        set.add(upperCaseSql.indexOf("DELETE "));
        set.remove(-1);
        if (CollectionUtils.isEmpty(set)) {
            return -1;
        }

        List<Integer> list = new ArrayList<>(set);
        list.sort(Comparator.naturalOrder());
        return list.get(0);
    }

    // methodId is namespace plus method name. A class-level OptIgnore skips every method;
    // otherwise OptLogCache decides per method. An id with no dot, or a class that cannot be
    // loaded, throws, and interceptionChain catches and logs it.
    private boolean isIgnoreMethod(String methodId) throws Exception {
        int lastIndex = methodId.lastIndexOf(".");
        String mapperClassName = methodId.substring(0, lastIndex);
        String mapperMethodName = methodId.substring(lastIndex + 1);
        Class<?> mapperClass = Class.forName(mapperClassName);
        OptIgnore classIgnore = mapperClass.getAnnotation(OptIgnore.class);
        if (classIgnore != null) {
            return true;
        }
        return OptLogCache.ignoreMethod(mapperClass, mapperMethodName);
    }

    /**
     * 根据插入的 SQL 语句解析出对应表信息，及对应实体类信息
     *
     * @param sql 执行SQL
     * @return 两个值：左是表信息，右是实体信息
     */
    private ImmutablePair<TableInfo, OptMapperTable> entityTable(String sql) {
        // Only the first table the parser returns is used to resolve the entity.
        TableNameParser parser = new TableNameParser(sql);
        // 更新操作仅会有一个表
        Collection<String> tables = parser.tables();
        if (CollectionUtils.isEmpty(tables)) {
            log.warn("没有获取到表名称！！");
            return null;
        }

        String tableName = tables.iterator().next();
        TableInfo tableInfo = TableInfoHelper.getTableInfo(tableName);
        if (tableInfo == null) {
            log.warn("实体对象表为空！");
            return null;
        }

        // 得到实体类信息
        Class<?> entityType = tableInfo.getEntityType();
        OptMapperTable mapperTable = OptLogCache.getCacheTableInfo(entityType, properties);
        // Entities with nothing to record are skipped; the warning is suppressed when the entity
        // is itself a log table.
        if (!mapperTable.isRecord()) {
            if (!mapperTable.isLogTable()) {
                log.warn("没有需要记录的字段！");
            }
            return null;
        }

        return ImmutablePair.of(tableInfo, mapperTable);
    }

    // 这里只处理实体对象或 List 集合对象参数，Map 参数取第一个实体对象或 List 值
    private Object sqlParams(BoundSql bound) {
        Object paramObject = bound.getParameterObject();
        Object params = null;
        if (paramObject instanceof Map<?, ?> m) {
            params = m.values().stream().filter(v -> v instanceof List || v instanceof BaseEntity).findFirst().orElse(null);
        } else if (paramObject instanceof BaseEntity e) {
            params = e;
        }

        if (!(params instanceof List) && !(params instanceof BaseEntity)) {
            log.warn("非实体对象类型参数不支持！");
            return null;
        }
        return params;
    }

    /**
     * 构造新的更新内容: 每条新的内容
     *
     * @param object 执行参数
     * @param mapperTable 本表数据
     * @param mappings 更新的字段信息
     * @return 新更新数据
     */
    private List<Map<String, Object>> newValueMap(Object object, OptMapperTable mapperTable, List<ParameterMapping> mappings) {
        // New values get no foreign id name, so only mapped fields and the id are read from each
        // bean.
        List<Map<String, Object>> list = new ArrayList<>();
        if (object instanceof List<?> data) {
            data.forEach(d -> list.add(valueMap(d, mapperTable, mappings, null)));
        } else {
            list.add(valueMap(object, mapperTable, mappings, null));
        }
        return list;
    }

    // Property names come from the statement's parameter mappings; anything before the first dot
    // is dropped, so "__frch_cnt_0.id" becomes "id" and "et.name" becomes "name". Only properties
    // in the recorded property map are read. The foreign id and the id are then appended when
    // missing, so the id key is present whenever the id name is not blank.
    private Map<String, Object> valueMap(Object bean, OptMapperTable mapperTable, List<ParameterMapping> mappings, String foreignIdName) {
        Map<String, OptMapperColumn> propertyMap = mapperTable.getPropertyMap();
        Map<String, Object> valueMap = new LinkedHashMap<>();

        // 得到此次操作更新的字段
        for (ParameterMapping mapping : mappings) {
            // 取得字段名称
            String propertyName = mapping.getProperty();
            // __frch_cnt_0.id 或 __frch_id_104.paramName
            if (Strings.CS.contains(propertyName, ".")) {
                propertyName = StringUtils.substringAfter(propertyName, ".");
            }
            // 如果包含有任一需要记录的字段，则进行对应的记录操作
            if (propertyMap.containsKey(propertyName)) {
                valueMap.put(propertyName, PojoUtil.getProperty(bean, propertyName));
            }
        }

        if (StringUtils.isNotBlank(foreignIdName) && !valueMap.containsKey(foreignIdName)) {
            valueMap.put(foreignIdName, PojoUtil.getProperty(bean, foreignIdName));
        }

        // 存储idName -> value
        String idName = mapperTable.getIdPropertyName();
        if (StringUtils.isNotBlank(idName) && !valueMap.containsKey(idName)) {
            valueMap.put(idName, PojoUtil.getProperty(bean, idName));
        }

        return valueMap;
    }

    // Follows each JDK proxy's handler target ("h.target"), recursing through nested plugin
    // wrappers until a non-proxy object is reached, and returns that innermost object.
    private <T> T getTarget(Object target) {
        if (Proxy.isProxyClass(target.getClass())) {
            MetaObject metaObject = SystemMetaObject.forObject(target);
            return getTarget(metaObject.getValue("h.target"));
        }
        return PojoUtil.cast(target);
    }

}
