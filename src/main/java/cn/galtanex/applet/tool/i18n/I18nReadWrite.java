/*
 * Gathers translation text from Java message resources on the classpath, a Vue locale directory,
 * dictionary entries and app JSON files into per-source lists of I18nInfo rows, with one row per
 * key holding every language's value. It also turns edited rows back into output. readConfig does
 * the gathering. importExcel picks a path by sheet: dictionary callbacks, Vue JS object text
 * printed to standard output, an app JSON map, or properties lines rebuilt on the Chinese resource
 * layout. Language columns are reached through MAPPER, and Vue reading goes through the static
 * MAP, which this class fills but never clears, so repeated reads in one JVM accumulate files.
 */
package cn.galtanex.applet.tool.i18n;

import cn.galtanex.applet.common.core.model.I18nName;
import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.tool.enums.I18nTp;
import cn.galtanex.applet.tool.enums.SheetEnum;
import cn.galtanex.applet.tool.model.DictI18n;
import cn.galtanex.applet.tool.model.I18nInfo;
import cn.galtanex.applet.tool.model.I18nSetGet;
import cn.galtanex.applet.tool.model.ReadConfigParams;
import cn.galtanex.applet.tool.model.WriteConfigParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class I18nReadWrite {
    private static final String EQ = "=";
    private static final String MSG = "messages";
    private static final String VALIDATOR = "validator";
    private static final String TITLE = "title";

    /**
     * Holds one Vue file fragment per file, keyed by folder name, "_" and file name; the TreeMap
     * makes i18nValueMap visit the fragments in key order.
     */
    private static final Map<String, String> MAP = new TreeMap<>();
    /**
     * Matches a quoted alphanumeric key followed by " :" so toJsJson can drop its quotes; keys
     * holding dots, dashes or other characters stay quoted.
     */
    private static final Pattern PATTERN = Pattern.compile("\"[A-Za-z0-9]+\" :");
    private static final Logger log = LoggerFactory.getLogger(I18nReadWrite.class);
    /**
     * Insertion order is CN, EN, ES, FR, JA; each entry pairs an I18nInfo getter, an I18nInfo
     * setter and an I18nName setter for that language.
     */
    public static final Map<I18nTp, I18nSetGet> MAPPER = new LinkedHashMap<>();

    static {
        MAPPER.put(I18nTp.CN, new I18nSetGet(I18nInfo::getCn, I18nInfo::setCn, I18nName::setName));
        MAPPER.put(I18nTp.EN, new I18nSetGet(I18nInfo::getEn, I18nInfo::setEn, I18nName::setEnName));
        MAPPER.put(I18nTp.ES, new I18nSetGet(I18nInfo::getEs, I18nInfo::setEs, I18nName::setEsName));
        MAPPER.put(I18nTp.FR, new I18nSetGet(I18nInfo::getFr, I18nInfo::setFr, I18nName::setFrName));
        MAPPER.put(I18nTp.JA, new I18nSetGet(I18nInfo::getJa, I18nInfo::setJa, I18nName::setJaName));
    }

    /**
     * 把国际化搜集到excel
     * @param params 读取的参数
     * @return 按来源分组的数据：先为i18n数据，其后依次为vue、字典、app的国际化数据
     */
    public static <T> List<List<T>> readConfig(ReadConfigParams<T> params) {
        List<List<T>> data = new ArrayList<>();
        Class<T> clazz = params.getOut();
        Map<String, List<String>> config = readJavaI18n();
        // Sorting orders each group's rows by key, but the groups come from a HashMap, so the
        // order of messages, validator and title lists is not fixed.
        Map<String, List<I18nInfo>> map = readJavaI18n(config, true);
        for (Map.Entry<String, List<I18nInfo>> e : map.entrySet()) {
            data.add(PojoUtil.copyList(e.getValue(), clazz));
        }
        // 读取vue数据
        if (StringUtils.isNotBlank(params.getVuePath())) {
            List<I18nInfo> vue = readVue(params.getVuePath());
            data.add(PojoUtil.copyList(vue, clazz));
        }
        // 读取字典数据
        if (params.getDict() != null) {
            List<DictI18n> dictList = params.getDict().get();
            List<I18nInfo> dict = readDict(dictList);
            data.add(PojoUtil.copyList(dict, clazz));
        }
        // 读取app
        if (StringUtils.isNotBlank(params.getAppPath())) {
            // Every app file is keyed "app_" plus its language code, so this map holds a single
            // "app" group whose rows are unsorted.
            map = readApp(params.getAppPath());
            for (Map.Entry<String, List<I18nInfo>> e : map.entrySet()) {
                data.add(PojoUtil.copyList(e.getValue(), clazz));
            }
        }
        return data;
    }

    /**
     * excel导入
     */
    public static void importExcel(WriteConfigParams params) {
        SheetEnum sheet = params.getSheet();
        List<I18nInfo> list = params.getData();
        // A DICT sheet goes to the callbacks, VUE and APP print generated text, and any other
        // sheet is rebuilt as properties lines of the group its type names.
        if (sheet == SheetEnum.DICT) {
            updateDict(params);
        } else if (sheet == SheetEnum.VUE) {
            // Prints one block per module name, then the "app" block, and afterwards hands the
            // route names to the route callback.
            Map<String, String> map = writeToVue(params.getData(), params.getI18nTp(), params.getVuePath());
            map.forEach((k, v) -> {
                System.out.println(k);
                System.out.println("-----------------------------------");
                System.out.println(v);
                System.out.println();
                System.out.println();
                System.out.println();
                System.out.println();
            });
            printRoute(params);
        } else if (sheet == SheetEnum.APP) {
            // A HashMap backs this, so the printed JSON does not keep the sheet's row order.
            Map<String, String> map = new HashMap<>();
            Function<I18nInfo, String> function = getFun(params.getI18nTp());
            for (I18nInfo i : list) {
                map.put(i.getKey(), function.apply(i));
            }
            System.out.println(JsonUtil.toJson(map));
        } else {
            List<String> lines = writeJavaWithCn(list, sheet.getType(), params.getI18nTp());
            String text = String.join("\n", lines);
            System.out.println(text);
        }
    }

    private static List<I18nInfo> readDict(List<DictI18n> list) {
        List<I18nInfo> infos = new ArrayList<>();
        for (DictI18n dict : list) {
            // A dictionary type "status" with value "1" gives the key "status:1", which updateDict
            // splits back apart; each DictI18n must carry a non-null name.
            String key = dict.getType() + ":" + dict.getValue();
            I18nInfo info = new I18nInfo();
            info.setKey(key);
            I18nName name = dict.getName();
            info.setCn(name.getName());
            info.setEn(name.getEnName());
            info.setJa(name.getJaName());
            info.setEs(name.getEsName());
            info.setFr(name.getFrName());
            infos.add(info);
        }
        return infos;
    }

    private static void updateDict(WriteConfigParams params) {
        Consumer<DictI18n> consumer = params.getDictUpdate();
        for (I18nInfo info : params.getData()) {
            DictI18n d = new DictI18n();
            I18nName name = new I18nName();
            name.setName(info.getCn());
            name.setEnName(info.getEn());
            name.setEsName(info.getEs());
            name.setJaName(info.getJa());
            name.setFrName(info.getFr());
            d.setName(name);
            // StringUtils.split drops empty tokens and only the first two are used, so the key
            // must have the form type:value, and "a:b:c" yields type "a" and value "b".
            String[] ks = StringUtils.split(info.getKey(), ":");
            d.setType(ks[0]);
            d.setValue(ks[1]);
            if (consumer != null) {
                consumer.accept(d);
            }
        }
        // Called once after every row has been passed to the consumer; its Boolean result is not
        // read.
        Supplier<Boolean> supplier = params.getDictRoot();
        if (supplier != null) {
            supplier.get();
        }
    }

    /**
     * 转换为messages.properties需要的数据
     */
    private static List<String> writeJavaWithCn(List<I18nInfo> list, String type, I18nTp tp) {
        Map<String, List<String>> config = readJavaI18n();
        // 读取excel中的数据
        Map<String, String> values = new HashMap<>();
        Function<I18nInfo, String> fun = getFun(tp);
        list.forEach(i -> values.put(i.getKey(), fun.apply(i)));
        // The Chinese file's lines serve as the template, so comments, blank lines and key order
        // come out as they are there; the group key, such as "messages_zh", is built by key().
        List<String> configs = config.get(type + "_zh");
        List<String> result = new ArrayList<>();
        for (String line : configs) {
            String nl = line;
            if (Strings.CS.contains(line, EQ)) {
                String[] vs = StringUtils.splitPreserveAllTokens(line, EQ, 2);
                if (vs != null && vs.length == 2) {
                    String key = vs[0].trim();
                    // The key is the text before the first "=", trimmed; a key with no row in the
                    // sheet gets the text "null" after "=".
                    nl = key + EQ + values.get(key);
                }
            }
            result.add(nl);
        }
        return result;
    }

    private static Map<String, String> writeToVue(List<I18nInfo> list, I18nTp tp, String path) {
        Map<String, Object> map = new HashMap<>();
        Map<String, String> jsJson = new HashMap<>();
        Function<I18nInfo, String> fun = getFun(tp);
        for (I18nInfo ii : list) {
            setMap(ii, fun, map);
        }
        // The Chinese tree read from the Vue files gives the structure; recursionSet then puts the
        // sheet's value at each leaf path, so sheet keys missing from that tree are not written.
        Map<String, Object> oldMap = i18nValueMap(path).get(I18nTp.CN);
        recursionSet(oldMap, map);
        // 将第一个值为Map的输出，用于js文件
        Iterator<Map.Entry<String, Object>> it = oldMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> e = it.next();
            Object v = e.getValue();
            // Top-level entries whose first value is not a String each become a separate block
            // named by their key; removing them through the iterator leaves only the remaining
            // entries for the "app" block.
            if (firstValueIsMap(v)) {
                jsJson.put(e.getKey(), toJsJson(v));
                // 移除当前值
                it.remove();
            }
        }
        jsJson.put("app", toJsJson(oldMap));
        return jsJson;
    }

    private static List<I18nInfo> readVue(String path) {
        Map<I18nTp, Map<String, Object>> valueMap = i18nValueMap(path);
        Map<String, I18nInfo> valuesMap = new TreeMap<>();
        for (Map.Entry<I18nTp, Map<String, Object>> e : valueMap.entrySet()) {
            // Every language's tree is flattened into the same TreeMap, so one I18nInfo per dotted
            // key collects all languages, and the list comes out sorted by key.
            toMap(e.getValue(), "", setFun(e.getKey()), valuesMap);
        }
        List<I18nInfo> list = new ArrayList<>();
        valuesMap.forEach((k, v) -> list.add(v));
        return list;
    }

    private static Map<String, List<I18nInfo>> readApp(String path) {
        File file = new File(path);
        // Only the top level of the directory is listed; a path that is not a directory gives null
        // here and an empty result.
        File[] fs = file.listFiles();
        Map<String, List<String>> result = new TreeMap<>();
        try {
            if (fs != null) {
                for (File f : fs) {
                    String fm = f.getName();
                    if (Strings.CI.endsWith(fm, ".json")) {
                        // The language comes from the file name, and a second file with the same
                        // language replaces the first one's lines; each value is written through
                        // string concatenation, so a nested object shows as its Map text.
                        I18nTp tp = I18nTp.contains(fm);
                        String json = FileUtils.readFileToString(f, Charset.defaultCharset());
                        Map<String, Object> map = JsonUtil.toMap(json);
                        List<String> value = new ArrayList<>();
                        for (Map.Entry<String, Object> e : map.entrySet()) {
                            value.add(e.getKey() + "=" + e.getValue());
                        }
                        result.put("app_" + tp.getCode(), value);
                    }
                }
            }
        } catch (Exception e) {
            throw new CavException(e);
        }
        return readJavaI18n(result, false);
    }

    private static void printRoute(WriteConfigParams params) {
        Function<I18nInfo, String> get = getFun(params.getI18nTp());
        // route 路由国际化固定前缀
        String prefix = "route.";
        Map<String, String> mapper = new HashMap<>();
        params.getData().forEach(i -> {
            if (Strings.CS.startsWith(i.getKey(), prefix)) {
                // replace removes every occurrence of "route.", not just the leading one:
                // "route.a.route.b" becomes "a.b".
                mapper.put(Strings.CS.replace(i.getKey(), prefix, ""), get.apply(i));
            }
        });
        BiConsumer<Map<String, String>, BiConsumer<I18nName, String>> route = params.getRoute();
        if (route != null) {
            // The callback gets the name map and the I18nName setter of the chosen language,
            // falling back to the Chinese setter.
            route.accept(mapper, i18nPair(params.getI18nTp()).getConsName());
        }
    }

    /**
     * 读取vue的国际化文件
     */
    private static Map<I18nTp, Map<String, Object>> i18nValueMap(String path) {
        File file = new File(path);
        // Fills the shared MAP with a fragment per Vue file before the grouping below.
        collectVue(file, path);
        Map<I18nTp, StringBuilder> outMap = new HashMap<>();
        for (Map.Entry<String, String> entry : MAP.entrySet()) {
            // The language code is the text between the first "_" and the next ".": "@_en.js" and
            // "user_en.js" both give "en".
            String tp = StringUtils.substringBetween(entry.getKey(), "_", ".");
            I18nTp itp = I18nTp.ofCode(tp);
            StringBuilder sb = outMap.get(itp);
            if (sb == null) {
                sb = new StringBuilder();
            }
            // Fragments of one language are joined with ",\n" so appendColon can wrap them into
            // one object.
            sb.append(entry.getValue()).append(",\n");
            outMap.put(itp, sb);
        }
        Map<I18nTp, Map<String, Object>> valuesMap = new HashMap<>();
        for (Map.Entry<I18nTp, StringBuilder> e : outMap.entrySet()) {
            valuesMap.put(e.getKey(), appendColon(e.getValue()));
        }
        return valuesMap;
    }

    /**
     * 将JSON变成JS能使用的JSON
     */
    private static String toJsJson(Object obj) {
        // For example, the line "name" : "x" becomes name : "x", so the output reads as a JS
        // object literal.
        String json = JsonUtil.printerJson(obj);
        StringBuilder result = new StringBuilder();
        Matcher matcher = PATTERN.matcher(json);
        while (matcher.find()) {
            String group = matcher.group();
            group = group.replaceAll("\"", "");
            matcher.appendReplacement(result, group);
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static boolean firstValueIsMap(Object v) {
        // With an empty map, findFirst yields null, which is not a String, so an empty object
        // counts as a nested module; the first value follows the map's own iteration order.
        Map<String, Object> map = PojoUtil.cast(v);
        Object firstValue = map.values().stream().findFirst().orElse(null);
        return !(firstValue instanceof String);
    }

    /**
     * 将国际化的值放置到树形结构中
     */
    private static void setMap(I18nInfo ii, Function<I18nInfo, String> value, Map<String, Object> map) {
        String key = ii.getKey();
        // Key "user.login.title" gives nested maps user then login, with title put in login; a key
        // of one segment skips the loop, leaves tmp null and is dropped.
        String[] ks = StringUtils.split(key, ".");
        int len = ks.length;
        Map<String, Object> pmp = map;
        Map<String, Object> tmp = null;
        int j = len - 1;
        for (int i = 0; i < j; i++) {
            tmp = PojoUtil.cast(pmp.get(ks[i]));
            if (tmp == null) {
                tmp = new HashMap<>();
            }
            pmp.put(ks[i], tmp);
            pmp = tmp;
        }
        if (tmp != null) {
            tmp.put(ks[len - 1], value.apply(ii));
        }
    }

    /**
     * 递归收集文件名长度为5的vue国际化文件
     */
    private static void collectVue(File file, String rootPath) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            assert files != null;
            for (File f : files) {
                collectVue(f, rootPath);
            }
        } else {
            String fm = file.getName();
            // Only files whose name is exactly five characters, such as "en.js", are read.
            if (fm.length() == 5) {
                vueJson(file, rootPath, fm);
            }
        }
    }

    private static void toMap(Map<String, Object> map, String key, BiConsumer<I18nInfo, String> bc,
                              Map<String, I18nInfo> result) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object v = entry.getValue();
            String k = key;
            // The dot is added only below the top level: "" plus "user" gives "user", then "user"
            // plus "login" gives "user.login".
            if (StringUtils.isNotBlank(key)) {
                k = k + ".";
            }
            k = k + entry.getKey();
            // Values that are neither String nor Map, such as numbers or lists, are skipped.
            if (v instanceof String s) {
                I18nInfo name = result.get(k);
                if (name == null) {
                    name = new I18nInfo();
                    name.setKey(k);
                }
                bc.accept(name, s);
                result.put(k, name);
            } else if (v instanceof Map<?, ?> m) {
                toMap(PojoUtil.cast(m), k, bc, result);
            }
        }
    }

    /**
     * 读取i18n的文本
     */
    private static Map<String, List<I18nInfo>> readJavaI18n(Map<String, List<String>> map, boolean sort) {
        Map<String, Map<String, I18nInfo>> config = new HashMap<>();
        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            // A group key such as "messages_zh" splits into the group "messages" and the language
            // code "zh".
            String[] ns = StringUtils.split(e.getKey(), "_");
            I18nTp tp = I18nTp.ofCode(ns[1]);
            BiConsumer<I18nInfo, String> bc = setFun(tp);
            Map<String, I18nInfo> temp = config.get(ns[0]);
            if (temp == null) {
                temp = new HashMap<>();
            }
            for (String v : e.getValue()) {
                if (StringUtils.isNotBlank(v) && Strings.CS.contains(v, EQ)) {
                    // Splitting at the first "=" keeps any "=" inside the value.
                    String[] vs = StringUtils.splitPreserveAllTokens(v, EQ, 2);
                    String key = vs[0].trim();
                    I18nInfo info = temp.get(key);
                    if (info == null) {
                        info = new I18nInfo();
                        info.setKey(key);
                    }
                    String cv = vs[1];
                    if (StringUtils.isNotBlank(cv) && (tp == I18nTp.CN || tp == I18nTp.ES)) {
                        cv = StringUtils.trim(cv);
                        cv = StringEscapeUtils.unescapeJava(cv);
                    }
                    bc.accept(info, cv);
                    temp.put(key, info);
                }
            }
            config.put(ns[0], temp);
        }
        Map<String, List<I18nInfo>> m = new HashMap<>();
        for (Map.Entry<String, Map<String, I18nInfo>> e : config.entrySet()) {
            List<I18nInfo> list = new ArrayList<>();
            e.getValue().forEach((k, v) -> list.add(v));
            if (sort) {
                list.sort(Comparator.comparing(I18nInfo::getKey));
            }
            m.put(e.getKey(), list);
        }
        return m;
    }

    private static Map<String, List<String>> readJavaI18n() {
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Map<String, List<String>> map = new HashMap<>();
        try {
            // Reads every file under any i18n folder on the classpath, whatever its extension,
            // with the platform default charset.
            Resource[] resources = resolver.getResources("classpath*:i18n/**/*.*");
            for (Resource resource : resources) {
                String fileName = resource.getFilename();
                List<String> list;
                try (InputStream is = resource.getInputStream()) {
                    list = IOUtils.readLines(is, Charset.defaultCharset());
                }
                String key = key(fileName);
                List<String> temp = map.get(key);
                if (temp == null) {
                    temp = new ArrayList<>();
                }
                // Lines of all files that map to the same key are appended into one list, in the
                // order the resolver returns the resources.
                temp.addAll(list);
                map.put(key, temp);
            }
            return map;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String key(String name) {
        // "messages_zh_CN.properties" splits to [messages, zh, CN.properties], last is 1, and the
        // result is "messages_zh"; "app_validator_en_US.properties" gives "validator_en". The name
        // needs at least three "_" parts.
        String[] ns = StringUtils.split(name, "_");
        int last = ns.length - 2;
        String p = MSG;
        if (Strings.CS.equals(ns[last - 1], VALIDATOR)) {
            p = VALIDATOR;
        } else if (Strings.CS.equals(ns[last - 1], TITLE)) {
            p = TITLE;
        }
        return p + "_" + ns[last];
    }

    private static Map<String, Object> appendColon(StringBuilder sb) {
        // A line such as   title: 'x', becomes "title": 'x',. The limit of 2 keeps any ":" inside
        // the value, and a line that fails is logged and left out.
        String input = "{\n" + sb + "\n}";
        String[] lines = input.split("\n");
        List<String> list = new ArrayList<>();
        for (String line : lines) {
            if (Strings.CS.contains(line, ":")) {
                String[] keyValue = StringUtils.split(line, ":", 2);
                try {
                    list.add("\"" + keyValue[0].trim() + "\":" + keyValue[1]);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            } else {
                list.add(line);
            }
        }
        String json = String.join("\n", list);
        // Line breaks are removed first so the pattern below can find a comma and whitespace
        // before "}" across lines.
        json = json.replaceAll("\r", "").replaceAll("\n", "");
        StringBuilder result = new StringBuilder();
        // 使用正则表达式匹配,}前面的,号和空字符
        Pattern pattern = Pattern.compile(",\\s+}");
        Matcher matcher = pattern.matcher(json);
        while (matcher.find()) {
            String group = matcher.group();
            group = group.replaceAll("\\s+", "");
            matcher.appendReplacement(result, group);
        }
        matcher.appendTail(result);
        String newJson = result.toString();
        // Once the whitespace is gone, each trailing ",}" loses its comma; the text must then be
        // valid JSON, so single-quoted values fail and the failing text is logged and the error
        // rethrown.
        newJson = newJson.replaceAll(",}", "}");
        try {
            return JsonUtil.toMap(newJson);
        } catch (Exception e) {
            log.error("错误的json：{}", newJson);
            throw e;
        }
    }

    private static void vueJson(File file, String rootPath, String fm) {
        // With rootPath "/i18n" and file "/i18n/user/en.js", path is "/user" and the name becomes
        // "user", so the fragment is wrapped as user: { ... }.
        String path = file.getParent().replace(rootPath, "");
        String name = "@";
        String text = null;
        try {
            text = FileUtils.readFileToString(file, Charset.defaultCharset());
            if (StringUtils.isNotBlank(path)) {
                text = StringUtils.substringAfter(text, "{");
                text = StringUtils.substringBeforeLast(text, "}");
                name = path.replace(File.separator, "");
                text = name + ": {\n" + text + "\n}";
            } else {
                // A root-level file keeps its text after the first "{" up to the second-to-last
                // "}", and one closing brace is then added back.
                text = StringUtils.substringAfter(text, "{");
                text = StringUtils.substringBeforeLast(text, "}");
                text = StringUtils.substringBeforeLast(text, "}");
                text = text + "\n}\n";
            }
        } catch (Exception e) {
            // On a read failure the error is logged and the entry is stored with null text.
            log.error(e.getMessage());
        }
        MAP.put(name + "_" + fm, text);
    }

    private static void recursionSet(Map<String, Object> structure, Map<String, Object> vm) {
        for (Map.Entry<String, Object> e : structure.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) {
                // A leaf takes the sheet value at the same key, or null when the sheet lacks that
                // key.
                e.setValue(vm.get(e.getKey()));
            } else {
                Map<String, Object> subValues = PojoUtil.cast(vm.get(e.getKey()));
                // When the sheet has no sub-map here, an empty map is used, so every leaf below
                // becomes null.
                recursionSet(PojoUtil.cast(v), subValues != null ? subValues : new HashMap<>());
            }
        }
    }

    private static Function<I18nInfo, String> getFun(I18nTp tp) {
        return i18nPair(tp).getFunInfo();
    }

    private static BiConsumer<I18nInfo, String> setFun(I18nTp tp) {
        return i18nPair(tp).getConsInfo();
    }

    private static I18nSetGet i18nPair(I18nTp tp) {
        // A language missing from MAPPER, or a null one, falls back to the Chinese getter and
        // setters.
        return MapUtils.getObject(MAPPER, tp, MAPPER.get(I18nTp.CN));
    }
}
