/*
 * Copies the inner text of each `<sql id="Base_Column_List">` block from a source tree of files
 * into the same-named files of a target tree. Both trees are walked recursively into maps keyed by
 * bare file name, each holding the extracted block text, the file and its full contents. Both maps
 * are filled before any comparison. Each target file is then rewritten in place, and the response
 * records which names lacked a block on either side and which source names are absent from the
 * target.
 */
package cn.galtanex.applet.tool;

import cn.galtanex.applet.tool.model.MapperReplaceInfo;
import cn.galtanex.applet.tool.model.MapperReplaceResponse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 替换mapper文件的基础BaseColumnList的sql语句。
 */
public class MapperReplace {

    /**
     * Lookbehind and lookahead keep the tags out of the match, so `<sql id="Base_Column_List">id,
     * name</sql>` yields just "id, name"; content containing any '<' does not match at all.
     */
    private static final Pattern PATTERN = Pattern.compile("(?<=<sql id=\"Base_Column_List\">)[^<]*(?=</sql>)");

    /**
     * 开始替换sql
     * @param sourcePath 原始表文件地址
     * @param targetPath 目标表文件地址
     * @return MapperReplaceResponse 替换后的信息
     */
    public static MapperReplaceResponse replace(String sourcePath, String targetPath) {
        MapperReplaceResponse response = new MapperReplaceResponse();
        Map<String, MapperReplaceInfo> sourceMap = new HashMap<>(1024);
        Map<String, MapperReplaceInfo> targetMap = new HashMap<>(1024);
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);
        // An unreadable file throws from here, outside the try below, so replace itself throws
        // instead of returning a response.
        itemMapper(sourceMap, sourceFile);
        itemMapper(targetMap, targetFile);
        int sourceSize = sourceMap.size();
        int targetSize = targetMap.size();
        response.setSourceSize(sourceMap.size());
        response.setTargetSize(targetMap.size());
        System.out.println("原始表数量" + sourceSize + ",目标表数量:" + targetSize);
        try {
            replaceSql(sourceMap, targetMap, response);
            // 表数量不一致时，记录目标中缺少的表
            if (targetSize != sourceSize) {
                absentTable(sourceMap, targetMap, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
    /**
     * 将原始表中不存在目标表中的表添加到列表中
     *
     * @param sourceMap 原始表
     * @param targetMap 目标表
     */
    private static void absentTable(Map<String, MapperReplaceInfo> sourceMap,
                                    Map<String, MapperReplaceInfo> targetMap, MapperReplaceResponse response) {
        for (Map.Entry<String, MapperReplaceInfo> e : sourceMap.entrySet()) {
            // 不存在
            if (!targetMap.containsKey(e.getKey())) {
                response.addAchieve(e.getKey());
            }
        }
    }

    /**
     * 开始替换sql
     */
    private static void replaceSql(Map<String, MapperReplaceInfo> sourceMap,
                                   Map<String, MapperReplaceInfo> targetMap, MapperReplaceResponse response) throws IOException {
        // 目标表 <表名,<sql语句,文件对象,整个文件字符串>
        for (Map.Entry<String, MapperReplaceInfo> e : targetMap.entrySet()) {
            MapperReplaceInfo info = e.getValue();
            // A target file without the block is only recorded, never written.
            if (StringUtils.isBlank(info.getBaseSql())) {
                response.addBaseSql(e.getKey());
                continue;
            }
            MapperReplaceInfo sourceInfo = sourceMap.get(e.getKey());
            // Recorded when the source has no file of the same name, or its file has no block.
            if (sourceInfo == null || StringUtils.isBlank(sourceInfo.getBaseSql())) {
                response.addSurplusBaseSql(e.getKey());
                continue;
            }
            // 将目标表的基础sql替换为原始表的
            String text = info.getText().replace(info.getBaseSql(), sourceInfo.getBaseSql());
            FileUtils.writeStringToFile(info.getFile(), text, Charset.defaultCharset());
        }
    }


    /**
     * Keys are bare file names, so a later file with the same name in another folder replaces the
     * earlier entry; a missing path or unlistable folder adds nothing.
     */
    private static void itemMapper(Map<String, MapperReplaceInfo> map, File file) {
        if (file.isFile()) {
            String name = file.getName();
            map.put(name, findBaseColumnList(file));
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    itemMapper(map, f);
                }
            }
        }
    }

    private static MapperReplaceInfo findBaseColumnList(File file) {
        String baseSql = null;
        String text;
        try {
            text = FileUtils.readFileToString(file, Charset.defaultCharset());
            Matcher matcher = PATTERN.matcher(text);
            // Only the first block in a file is used; baseSql stays null when none is found.
            if (matcher.find()) {
                baseSql = matcher.group();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new MapperReplaceInfo(baseSql, file, text);
    }
}
