/*
 * Static helpers for operation logging. They turn a controller call's arguments into a capped JSON
 * string, decide skipping from include and exclude lists, and compare old and new row maps column
 * by column into OptLogTableInfo records. compare feeds compareTable and valueIsEquals, so only
 * rows with at least one changed column become records. Those records, grouped by entity class in
 * an AnalysisMiddleware, are folded either by allDiffJson into a flat JSON list or by
 * diffWithDependency into one OptLogDiffTable. When a tie class is given, the nesting follows a
 * tree that optTie builds from @OptTie fields, and child rows are matched to parent rows by
 * foreign id.
 */
package cn.galtanex.applet.opt.util;

import cn.galtanex.applet.common.annotation.OptTie;
import cn.galtanex.applet.common.utils.DateUtil;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.common.utils.WebUtil;
import cn.galtanex.applet.opt.cache.OptLogCache;
import cn.galtanex.applet.opt.enums.ModeEnum;
import cn.galtanex.applet.opt.module.AnalysisMiddleware;
import cn.galtanex.applet.opt.module.OptLogDiff;
import cn.galtanex.applet.opt.module.OptLogDiffPair;
import cn.galtanex.applet.opt.module.OptLogDiffTable;
import cn.galtanex.applet.opt.module.OptLogDiffTableChange;
import cn.galtanex.applet.opt.module.OptLogTableDetail;
import cn.galtanex.applet.opt.module.OptLogTableInfo;
import cn.galtanex.applet.opt.module.OptMapperColumn;
import cn.galtanex.applet.opt.module.OptTieCache;
import cn.galtanex.applet.opt.module.OptTieRecord;
import cn.galtanex.applet.opt.module.OptTieRelation;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.HandlerMapping;

public class OptUtil {
    /**
     * Cap, in characters, on what substring keeps; longer text is cut with no marker.
     */
    private static final int MAX_LENGTH = 2000;
    private static final Logger log = LoggerFactory.getLogger(OptUtil.class);

    /**
     * Returns a class only for POST handlers with at least one parameter, resolved from the first
     * parameter through PojoUtil.getGenericType; any other request method gives null.
     */
    public static Class<?> firstMethodParams(Method method, String requestMethod) {
        if (HttpMethod.POST.name().equals(requestMethod) && method.getParameterCount() > 0) {
            Type[] types = method.getGenericParameterTypes();
            Class<?> clazz = PojoUtil.getGenericType(types[0]);
            if (clazz != null) {
                // Maps, lists, arrays, String and primitives give null, so a POST whose first
                // parameter is a String also returns null.
                if (clazz == List.class || clazz == Map.class || clazz.isArray()) {
                    return null;
                }
                if (clazz == String.class || clazz.isPrimitive()) {
                    return null;
                }
                return clazz;
            }
        }
        return null;
    }

    /**
     * PUT and POST serialize the advised method's arguments, GET uses the servlet parameter map,
     * and any other method uses the path variables Spring stores under
     * URI_TEMPLATE_VARIABLES_ATTRIBUTE; the result is always capped by substring.
     */
    public static String requestParamsToJson(String requestMethod, JoinPoint joinPoint) {
        HttpServletRequest request = WebUtil.request();
        Object params;
        if (Strings.CS.equalsAny(requestMethod, HttpMethod.PUT.name(), HttpMethod.POST.name())) {
            StringBuilder args = new StringBuilder();
            Object[] paramsArray = joinPoint.getArgs();
            if (paramsArray != null) {
                for (Object o : paramsArray) {
                    // Uploaded files and servlet request or response objects are left out; each
                    // other argument's JSON is followed by one space, so two arguments give "{...}
                    // {...} " with a trailing space.
                    if (!isFilterObject(o)) {
                        args.append(JsonUtil.toJson(o)).append(" ");
                    }
                }
            }
            // The result is already a String, so substring keeps it as is instead of serializing
            // it again.
            params = args.toString();
        } else if (HttpMethod.GET.name().equals(requestMethod)) {
            // With no current request from WebUtil, params is null here and in the branch below,
            // and substring then returns null.
            params = request == null ? null : request.getParameterMap();
        } else {
            params = request == null ? null : request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
        }
        return substring(params);
    }

    /**
     * Returns true when info should be skipped: a match in exclude wins first, then a non-empty
     * include list acts as a whitelist, and with both lists empty nothing is skipped. Example:
     * info "a", include ["b"] and an empty exclude give true.
     */
    public static boolean exclude(String info, List<String> include, List<String> exclude) {
        if (CollectionUtils.isNotEmpty(exclude) && exclude.contains(info)) {
            return true;
        }
        if (CollectionUtils.isNotEmpty(include)) {
            return !include.contains(info);
        }
        return false;
    }

    /**
     * A String is kept as given while other objects go through JsonUtil.toJson; either way only
     * the first 2000 characters are kept, and null in gives null out.
     */
    public static String substring(Object params) {
        if (params == null) {
            return null;
        }
        String json;
        if (params instanceof String s) {
            json = s;
        } else {
            json = JsonUtil.toJson(params);
        }
        if (json != null && json.length() > MAX_LENGTH) {
            json = json.substring(0, MAX_LENGTH);
        }
        return json;
    }

    /**
     * Builds the dependency tree rooted at clazz together with keyMap, which records the id and
     * foreign key names of each class reached.
     */
    public static <T> OptTieRelation<T> optTie(Class<T> clazz) {
        Map<Class<?>, OptTieRecord> keyMap = new HashMap<>(16);
        // The root is registered first, with id column "id" and no foreign key; since optTieList
        // also uses putIfAbsent, the first entry for a class wins if it shows up again deeper in
        // the tree.
        keyMap.putIfAbsent(clazz, new OptTieRecord("id", null));
        List<OptTieCache<?>> list = optTieList(clazz, keyMap);
        OptTieCache.OptTieBuild<T> build = OptTieCache.build(clazz).array(false).subs(list);
        OptTieRelation<T> relation = new OptTieRelation<>();
        relation.setTie(build.build());
        relation.setKeyMap(keyMap);
        return relation;
    }

    /**
     * Builds one flat OptLogDiffTable per entity class with no parent-child nesting, sorts them by
     * desc with null descs last and returns their JSON; an empty map gives null.
     */
    public static String allDiffJson(AnalysisMiddleware mom) {
        List<OptLogDiffTable> list = new ArrayList<>();
        Map<Class<?>, List<OptLogTableInfo>> map = mom.getMap();
        for (Map.Entry<Class<?>, List<OptLogTableInfo>> e : map.entrySet()) {
            list.add(getOneTableDiff(e.getValue(), mom));
        }
        if (CollectionUtils.isNotEmpty(list)) {
            list.sort(Comparator.comparing(OptLogDiffTable::getDesc, Comparator.nullsLast(Comparator.naturalOrder())));
            return JsonUtil.toJson(list);
        }
        return null;
    }

    /**
     * One entity class gives that class's flat table as mom's diff; several classes without a tie
     * class only run getOneTableDiff per class, so each record reaches mom through mom.addTable
     * and setDiff is not called; with a tie class, the cached relation picks the main class and
     * itemTable nests the tables.
     */
    public static void diffWithDependency(AnalysisMiddleware mom, Class<?> tie) {
        if (mom.getMap().size() == 1) {
            List<OptLogTableInfo> tables = mom.getMap().values().iterator().next();
            OptLogDiffTable table = getOneTableDiff(tables, mom);
            mom.setDiff(table);
        } else if (tie == null) {
            mom.getMap().values().forEach(tables -> getOneTableDiff(tables, mom));
        } else {
            OptTieRelation<?> optTie = OptLogCache.optTie(tie);
            // firstEntityClass must run before itemTable, because the root call of itemTable reads
            // mom.getMainClazz() instead of the tie's own class.
            firstEntityClass(mom, optTie);
            itemTable(optTie.getTie(), mom, null, null);
        }
    }

    /**
     * Produces one OptLogTableInfo for each row with at least one changed column and drops
     * unchanged rows; the keys of oldValues are matched against the id column of the new rows.
     */
    public static List<OptLogTableInfo> compare(List<Map<String, Object>> newValues, Map<String,
            Map<String, Object>> oldValues, Map<String, OptMapperColumn> propMap,
                                         OptLogTableDetail tableDetail, ModeEnum modeEnum) {
        List<OptLogTableInfo> list = new ArrayList<>();
        if (ModeEnum.UPDATE == modeEnum) {
            // Batch mode starts with more than one new row; each old row is then paired with the
            // new row whose id column, read as a string, equals the old row's key.
            boolean batch = newValues.size() > 1;
            for (Map.Entry<String, Map<String, Object>> e : oldValues.entrySet()) {
                // The first new row is the default partner, so a single new row is compared with
                // every old row, and in batch mode an old row with no matching id is compared with
                // it too; newValues must not be empty here, as get(0) runs for each old row.
                Map<String, Object> nm = newValues.get(0);
                if (batch) {
                    String idName = tableDetail.getIdName();
                    for (Map<String, Object> nv : newValues) {
                        String id = MapUtils.getString(nv, idName);
                        if (e.getKey().equals(id)) {
                            nm = nv;
                            break;
                        }
                    }

                }
                OptLogTableInfo tableInfo = compareTable(nm, e.getValue(), propMap, tableDetail, modeEnum);
                if (tableInfo != null) {
                    list.add(tableInfo);
                }
            }
        } else if (ModeEnum.DELETE == modeEnum) {
            // Deletes compare each old row against null, so every mapped column with a non-null
            // old value becomes a diff.
            for (Map.Entry<String, Map<String, Object>> e : oldValues.entrySet()) {
                OptLogTableInfo tableInfo = compareTable(null, e.getValue(), propMap, tableDetail, modeEnum);
                if (tableInfo != null) {
                    list.add(tableInfo);
                }
            }
        } else {
            // Any other mode compares each new row against null, so each mapped column present in
            // the row with a non-null value becomes a diff.
            for (Map<String, Object> nv : newValues) {
                OptLogTableInfo tableInfo = compareTable(nv, null, propMap, tableDetail, modeEnum);
                if (tableInfo != null) {
                    list.add(tableInfo);
                }
            }
        }
        return list;
    }

    /**
     * Reads the id and foreign id from the old row when there is one, else from the new row, then
     * collects an OptLogDiff for each propMap column whose values differ; returns null when none
     * differ.
     */
    private static OptLogTableInfo compareTable(Map<String, Object> newValues, Map<String, Object> oldValues,
                                                 Map<String, OptMapperColumn> propMap,
                                                 OptLogTableDetail tableDetail, ModeEnum modeEnum) {
        String idName = tableDetail.getIdName();
        String foreignIdName = tableDetail.getForeignIdName();
        String id;
        String foreignId = null;
        if (oldValues != null) {
            if (StringUtils.isNotBlank(foreignIdName)) {
                foreignId = MapUtils.getString(oldValues, foreignIdName);
            }
            id = MapUtils.getString(oldValues, idName);
        } else {
            if (StringUtils.isNotBlank(foreignIdName)) {
                foreignId = MapUtils.getString(newValues, foreignIdName);
            }
            id = MapUtils.getString(newValues, idName);
        }
        List<OptLogDiff> fieldDiff = new ArrayList<>();
        for (Map.Entry<String, OptMapperColumn> e : propMap.entrySet()) {
            String key = e.getKey();
            // With a new row, only keys present in it are compared, so a column left out of an
            // update is not reported, while a key present with null against a non-null old value
            // is; with no new row, every mapped column is checked.
            if (newValues == null || newValues.containsKey(key)) {
                Object nv = MapUtils.getObject(newValues, key);
                Object ov = MapUtils.getObject(oldValues, key);
                ImmutablePair<String, String> pair = valueIsEquals(ov, nv);
                if (pair != null) {
                    OptMapperColumn c = e.getValue();
                    OptLogDiff diff = new OptLogDiff();
                    diff.setDesc(c.getColumnDesc());
                    diff.setNm(c.getPropertyName());
                    diff.setNv(pair.getValue());
                    // The pair holds the formatted old value as key and the formatted new value as
                    // value.
                    diff.setOv(pair.getKey());
                    fieldDiff.add(diff);
                }
            }
        }
        if (CollectionUtils.isEmpty(fieldDiff)) {
            return null;
        }
        OptLogTableInfo tableInfo = new OptLogTableInfo();
        tableInfo.setIdValue(id);
        tableInfo.setForeignId(foreignId);
        tableInfo.setDiff(fieldDiff);
        tableInfo.setMode(modeEnum);
        tableInfo.setTableDetail(tableDetail);
        return tableInfo;
    }

    /**
     * Returns null when the two values count as equal, else the formatted (old, new) pair.
     */
    private static ImmutablePair<String, String> valueIsEquals(Object oldValue, Object newValue) {
        if (oldValue == null && newValue == null) {
            return null;
        }
        String ov = formatColumnValue(oldValue);
        String nv = formatColumnValue(newValue);
        // Exactly one side null always counts as a change; for example, null against 5 yields
        // (null, "5").
        if (oldValue == null || newValue == null) {
            return ImmutablePair.of(ov, nv);
        }
        // When the old value is a boxed number, both sides are compared as BigDecimal by value, so
        // Integer 1 against Double 1.0 counts as unchanged; the new value's toString must then
        // parse as a number, or BigDecimal throws NumberFormatException.
        if (oldValue instanceof Long || oldValue instanceof Integer || oldValue instanceof Double
                || oldValue instanceof Float || oldValue instanceof BigDecimal
                || oldValue instanceof Short || oldValue instanceof Byte) {
            BigDecimal o = new BigDecimal(oldValue.toString());
            BigDecimal n = new BigDecimal(newValue.toString());
            return o.compareTo(n) == 0 ? null : ImmutablePair.of(ov, nv);
        }
        // All other values compare their formatted strings case-sensitively, so values of
        // different types match when their text is the same.
        return Strings.CS.equals(ov, nv) ? null : ImmutablePair.of(ov, nv);
    }

    /**
     * Dates become text through DateUtil with a null pattern argument; any other type, and any
     * value whose formatting throws, falls back to toString.
     */
    public static String formatColumnValue(Object value) {
        if (value == null) {
            return null;
        }
        try {
            if (value instanceof Date dv) {
                LocalDateTime ldt = DateUtil.toLdt(dv.getTime());
                // A Date exactly at midnight (hour, minute and second zero; milliseconds are not
                // checked) is shown as a date only, so 00:00:00 gives the date text and 08:30:00
                // gives the date-time text.
                if (ldt.getHour() == 0 && ldt.getMinute() == 0 && ldt.getSecond() == 0) {
                    return DateUtil.formatDate(ldt.toLocalDate(), null);
                }
                return DateUtil.formatDateTime(ldt, null);
            } else if (value instanceof LocalDate ld) {
                return DateUtil.formatDate(ld, null);
            } else if (value instanceof LocalDateTime ldt) {
                return DateUtil.formatDateTime(ldt, null);
            }
        } catch (Exception e) {
            log.error("格式化字符串异常，跳过", e);
        }
        return value.toString();
    }

    private static List<OptTieCache<?>> optTieList(Class<?> clazz, Map<Class<?>, OptTieRecord> keyMap) {
        if (clazz == null) {
            return null;
        }
        List<Field> fields = PojoUtil.allField(clazz);
        List<OptTieCache<?>> list = new ArrayList<>();
        for (Field field : fields) {
            OptTie optTie = field.getAnnotation(OptTie.class);
            if (optTie != null) {
                // Only a field declared exactly as List marks the child as an array; a Set or
                // ArrayList field does not.
                boolean array = field.getType() == List.class;
                Class<?> c = optTie.clazz();
                keyMap.putIfAbsent(c, new OptTieRecord(optTie.idName(), optTie.foreignName()));
                // The node's key is the annotation's foreignName, the same name stored as the
                // foreign key in keyMap.
                OptTieCache.OptTieBuild<?> sub = OptTieCache.build(c).array(array).key(optTie.foreignName())
                        .desc(optTie.desc()).subs(optTieList(c, keyMap));
                list.add(sub.build());
            }
        }
        return list;
    }

    /**
     * Recursively builds the nested diff: the root call (no parent table, blank pId) takes all
     * records of the main class, and each deeper call takes only records of its node's class whose
     * foreign id equals pId, the id of one parent record.
     */
    private static void itemTable(OptTieCache<?> tie, AnalysisMiddleware mom,
                                  OptLogDiffTable diffTable, String pId) {
        if (StringUtils.isBlank(pId) && tie == null) {
            return;
        }
        boolean isFirst = diffTable == null && StringUtils.isBlank(pId);
        Class<?> currClazz = tie.getClazz();
        if (isFirst) {
            // At the root, the class comes from mom.getMainClazz(), set by firstEntityClass, and
            // not from the tie.
            currClazz = mom.getMainClazz();
        }
        List<OptLogTableInfo> list = null;
        if (currClazz == null) {
            log.error("未找到主表类型！！！");
        } else {
            list = MapUtils.getObject(mom.getMap(), currClazz);
        }
        // With no records for this class, nothing is built or attached and the subtree below it is
        // not visited.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // A fresh table is built for each call, so a child class gets one table per parent record;
        // parent rows with ids 1 and 2 give two child tables, one with rows whose foreign id is 1
        // and one with rows whose foreign id is 2.
        OptLogDiffTable currTable = initDiffTable(list);
        Map<ModeEnum, OptLogDiffTableChange> subChange = new HashMap<>(16);
        for (OptLogTableInfo t : list) {
            if (isFirst || pId != null && pId.equals(t.getForeignId())) {
                setTableDiffByMode(subChange, t, mom);
                List<OptTieCache<?>> subClazz = tie.getSubs();
                if (CollectionUtils.isNotEmpty(subClazz)) {
                    for (OptTieCache<?> ti : subClazz) {
                        // Each matching record's id becomes pId for every child node, and
                        // currTable is passed as the parent, so child calls are never treated as
                        // the root.
                        itemTable(ti, mom, currTable, t.getIdValue());
                    }
                }
            }
        }
        setChangeList(subChange, currTable);
        // A child table goes to PojoUtil.setBeanList with the parent's ts accessors even when none
        // of its records matched pId, in which case it has no cs; only the root table becomes
        // mom's diff.
        if (diffTable != null) {
            PojoUtil.setBeanList(diffTable, currTable, OptLogDiffTable::getTs, OptLogDiffTable::setTs);
        } else {
            mom.setDiff(currTable);
        }
    }

    /**
     * Adds one record's column changes to the change entry for its mode, creating that entry with
     * the mode's code on first use, and registers the record through mom.addTable.
     */
    private static void setTableDiffByMode(Map<ModeEnum, OptLogDiffTableChange> map, OptLogTableInfo t,
                                    AnalysisMiddleware mom) {
        // A sorted map orders each record's columns by property name, so the output order does not
        // depend on propMap's iteration; a repeated name keeps the last pair.
        Map<String, OptLogDiffPair> diff = new ConcurrentSkipListMap<>();
        List<OptLogDiff> ds = t.getDiff();
        for (OptLogDiff d : ds) {
            diff.put(d.getNm(), new OptLogDiffPair(d.getOv(), d.getNv()));
        }
        OptLogDiffTableChange change = map.get(t.getMode());
        if (change == null) {
            change = new OptLogDiffTableChange();
            change.setMode(t.getMode().getCode());
        }
        PojoUtil.setBeanList(change, diff, OptLogDiffTableChange::getLs, OptLogDiffTableChange::setLs);
        map.put(t.getMode(), change);
        mom.addTable(t);
    }

    /**
     * Flat counterpart of itemTable: all records of one class are merged into a single table,
     * grouped by mode, without following foreign ids.
     */
    private static OptLogDiffTable getOneTableDiff(List<OptLogTableInfo> tables, AnalysisMiddleware mom) {
        OptLogDiffTable table = initDiffTable(tables);
        Map<ModeEnum, OptLogDiffTableChange> changeMap = new HashMap<>(16);
        for (OptLogTableInfo t : tables) {
            setTableDiffByMode(changeMap, t, mom);
        }
        setChangeList(changeMap, table);
        return table;
    }

    private static void setChangeList(Map<ModeEnum, OptLogDiffTableChange> changes, OptLogDiffTable table) {
        // cs is left unset when there are no changes; otherwise its order follows HashMap
        // iteration over the modes, not the order in which records were seen.
        if (MapUtils.isNotEmpty(changes)) {
            table.setCs(new ArrayList<>(changes.values()));
        }
    }

    /**
     * Picks the tie root if mom holds records for it, else the single class in mom that is not
     * part of the tie tree; any other case leaves the main class null, and itemTable then logs an
     * error and builds nothing.
     */
    private static void firstEntityClass(AnalysisMiddleware mom, OptTieRelation<?> optTie) {
        OptTieCache<?> tie = optTie.getTie();
        Class<?> clazz = tie.getClazz();
        Map<Class<?>, List<OptLogTableInfo>> entityMap = mom.getMap();
        Class<?> mainClazz = null;
        if (entityMap.containsKey(clazz)) {
            mainClazz = clazz;
        } else {
            Map<Class<?>, OptTieRecord> keyMap = optTie.getKeyMap();
            List<Class<?>> list = new ArrayList<>();
            for (Map.Entry<Class<?>, List<OptLogTableInfo>> e : entityMap.entrySet()) {
                // keyMap holds every class of the tree, so the classes collected here lie outside
                // it; records for A (in the tree) and X (outside) make X the main class, while two
                // outside classes give null.
                if (!keyMap.containsKey(e.getKey())) {
                    list.add(e.getKey());
                }
            }
            if (list.size() == 1) {
                mainClazz = list.get(0);
            }
        }
        mom.setMainClazz(mainClazz);
    }

    private static OptLogDiffTable initDiffTable(List<OptLogTableInfo> list) {
        // desc and the field map fs come from the first record only, so the list must not be
        // empty, and columns changed only in later records do not appear in fs.
        OptLogTableInfo tableInfo = list.get(0);
        OptLogDiffTable table = new OptLogDiffTable();
        table.setDesc(tableInfo.getTableDetail().getTableDesc());
        List<OptLogDiff> ds = tableInfo.getDiff();
        Map<String, String> fs = new ConcurrentSkipListMap<>();
        for (OptLogDiff d : ds) {
            fs.put(d.getNm(), d.getDesc());
        }
        table.setFs(fs);
        return table;
    }

    /**
     * 判断是否需要过滤的对象。
     *
     * @param o 对象信息。
     * @return 如果是需要过滤的对象，则返回true；否则返回false。
     */
    private static boolean isFilterObject(final Object o) {
        // requestParamsToJson calls this to keep uploaded files and servlet request or response
        // objects out of the serialized argument string.
        return o instanceof MultipartFile || o instanceof HttpServletRequest || o instanceof HttpServletResponse;
    }
}
