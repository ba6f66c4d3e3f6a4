package cn.galtanex.applet.tool;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * 用来去除java中的注释
 */
public class RemoveNote {

    public static void removeJavaNote(String path) {
        try {
            File file = new File(path);
            itemFile(file);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    private static void itemFile(File file) throws Exception {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                // 递归查找所有文件夹中的文件
                for (File f : files) {
                    itemFile(f);
                }
            }
        } else {
            String fileName = file.getName();
            // 只找java类型的文件
            if (Strings.CI.endsWith(fileName, ".java")) {
                List<String> lines = FileUtils.readLines(file, Charset.defaultCharset());
                // writeLines without a charset or separator uses the platform default encoding and
                // the system line ending.
                FileUtils.writeLines(file, removeNote(lines));
            }
        }
    }

    private static List<String> removeNote(List<String> lines) {
        List<String> list = new ArrayList<>();
        // Count of unclosed parentheses from a skipped annotation; while above zero every line is
        // skipped. E.g. `@Schema(description = "a",` gives 1, then `example = "b")` brings it back
        // to 0. Parentheses inside string literals are counted too.
        int open = 0;
        for (String line : lines) {
            String nl = StringUtils.trim(line);
            if (open > 0 || (Strings.CI.startsWith(nl, "/**") && Strings.CI.endsWith(nl, "*/"))
                    // @Tag等修饰行也不要，参数跨多行时直到括号闭合
                    || Strings.CI.startsWithAny(nl, "@Schema(", "@Tag(", "@Operation(", "//")) {
                if (open > 0 || Strings.CI.startsWithAny(nl, "@Schema(", "@Tag(", "@Operation(")) {
                    open += StringUtils.countMatches(nl, '(') - StringUtils.countMatches(nl, ')');
                }
                continue;
            }
            list.add(line);
        }
        removeJavaDoc(list);
        return list;
    }

    /**
     * Indices are collected first and removed from highest to lowest, so each removal leaves the
     * remaining indices valid.
     */
    private static void removeJavaDoc(List<String> lines) {

        Set<Integer> removeIndex = new HashSet<>();
        int total = lines.size();
        int index = 0;
        while (index < total) {
            String nl = StringUtils.trim(lines.get(index));
            // 由于只用java文件，java文档开头有两个*，所以判断下就可以了。
            if (Strings.CI.startsWith(nl, "/**")) {
                int end = docSection(lines, index, total);
                // 0 means no closing line was found; a real end is always above start, so 0 cannot
                // be confused with one.
                if (end != 0) {
                    addIndex(removeIndex, index, end);
                    index = end;
                } else {
                    index++;
                }
            } else {
                index++;
            }
        }
        if (CollectionUtils.isNotEmpty(removeIndex)) {
            List<Integer> sorted = new ArrayList<>(removeIndex);
            sorted.sort(Collections.reverseOrder());
            for (int i : sorted) {
                lines.remove(i);
            }
        }
    }

    private static void addIndex(Set<Integer> removeIndex, int start, int end) {
        if (start < end) {
            for (int i = start; i <= end; i++) {
                // 其中的数据不是连续的，所以备存起来。
                removeIndex.add(i);
            }
        }
    }

    private static int docSection(List<String> lines, int start, int total) {
        for (int i = start + 1; i < total; i++) {
            String nl = StringUtils.trim(lines.get(i));
            // 找到文档的最后一行
            if (Strings.CI.startsWith(nl, "*/")) {
                return i;
            // 若该行以“* ”或者“*”开头则是注释也是属于java文档
            } else if (!Strings.CI.startsWithAny(nl, "* ", "*")) {
                return 0;
            }
        }
        return 0;
    }
}
