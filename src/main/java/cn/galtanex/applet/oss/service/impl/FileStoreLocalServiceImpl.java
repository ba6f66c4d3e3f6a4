/*
 * Stores files on the local disk under the configured root directory instead of an object store.
 * Whole files are written to a path built from their key. Chunked uploads save each chunk as
 * "<n>.part" in a per-uuid folder under "sharding", and merging concatenates the parts in numeric
 * order into the final path, then removes them. Every path goes through mkDirsFile, which also
 * creates any missing directories. shardingFile first checks that the uuid cannot resolve outside
 * the sharding root. Downloads map a key to a disk path through uploadBizService.
 */
package cn.galtanex.applet.oss.service.impl;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.common.utils.DateUtil;
import cn.galtanex.applet.oss.model.FileMergeRequest;
import cn.galtanex.applet.oss.model.FileUploadResult;
import cn.galtanex.applet.oss.model.OssDeleteError;
import cn.galtanex.applet.oss.model.ShardingFileCache;
import cn.galtanex.applet.oss.service.UploadBizService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件存储到本地
 */
public class FileStoreLocalServiceImpl extends FileStoreBaseService<String> {
    private final OssValue config;
    private static final String PART = ".part";
    private static final Logger log = LoggerFactory.getLogger(FileStoreLocalServiceImpl.class);

    public FileStoreLocalServiceImpl(OssValue oss, UploadBizService uploadBizService) {
        super(oss, uploadBizService);
        this.config = oss;
    }

    @Override
    public Pair<String, String> uploadLocal(byte[] bytes, String key, String extName) throws Exception {
        // With a key, mkDirsFile returns root + separator + key and creates the parent directory;
        // e.g. root "/data", key "a/b" gives "/data/a/b".
        String filePath = mkDirsFile(null, null, key);
        // The case-insensitive check avoids doubling the extension: "a/b" with "PNG" becomes
        // "/data/a/b.png", while "a/b.PNG" is left as is.
        if (!Strings.CI.endsWith(filePath, extName)) {
            filePath += "." + extName.toLowerCase();
        }
        String md5;
        try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes)) {
            FileUtils.copyInputStreamToFile(bis, new File(filePath));
            // 流已被读完，摘要基于原始字节计算
            md5 = DigestUtils.md5Hex(bytes);
        }
        // Returns the hex MD5 of the bytes written, paired with the absolute disk path the caller
        // must store to find the file again.
        return Pair.of(md5, filePath);
    }

    @Override
    public String upload(byte[] data, String bucketName, String objKey, String contentType) throws Exception {
        return null;
    }

    @Override
    public List<OssDeleteError> deletes(String bucketName, List<String> list) {
        List<OssDeleteError> errors = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (String path : list) {
                File file = new File(path);
                boolean delete = false;
                if (file.isFile() && file.exists()) {
                    delete = file.delete();
                }
                // Missing paths, directories and failed deletes are each recorded with a null
                // message, so the caller sees every path that was not removed.
                if (!delete) {
                    log.error("本地删除失败，{}", path);
                    deleteError(errors, path, null);
                }
            }
        }
        return errors;
    }

    @Override
    public String preSignedUrl(String objKey, boolean upload) {
        throw new AppException("BIZ000100110");
    }

    @Override
    public InputStream download(String bucketName, String objKey) throws Exception {
        // A blank mapped path or a missing file both end in the same AppException, and the caller
        // must close the stream returned.
        String localPath = uploadBizService.localPathByKey(objKey);
        if (StringUtils.isNotBlank(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                return new FileInputStream(file);
            }
        }
        throw new AppException("BIZ000100107");
    }

    @Override
    public void shardingChunkLocal(MultipartFile file, String uuid, int chunk) {
        File dir = shardingFile(uuid);
        File part = new File(dir, chunk + PART);
        // A chunk already on disk is kept as is, so a retried chunk is not written twice.
        if (part.exists()) {
            return;
        }

        try {
            file.transferTo(part);
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new AppException("BIZ000100113");
        }
    }

    @Override
    protected List<Long> uploadedWithoutId(String uuid) {
        // There is no upload id on disk, so the uuid alone selects the chunk folder.
        return shardingUploaded(uuid, null);
    }

    @Override
    public List<Long> shardingUploaded(String uploadId, String objKey) {
        // shardingFile creates the folder if it is absent, so an unknown uuid gives an empty list.
        File dir = shardingFile(uploadId);
        List<Long> list = new ArrayList<>();
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                // Names are parsed back to numbers ("3.part" gives 3), in the order the directory
                // lists them, unsorted.
                list = Arrays.stream(files).map(f -> Long.parseLong(f.getName().replace(PART, ""))).toList();
            }
        }
        return list;
    }

    @Override
    public FileUploadResult shardingMerge(FileMergeRequest params) {
        File dir = shardingFile(params.getUuid());
        File[] parts = dir.listFiles();
        // Refusing an empty folder here means no empty target file is created.
        if (parts == null || parts.length == 0) {
            throw new AppException("BIZ000100114");
        }
        Pair<FileUploadResult, ShardingFileCache> pair = buildShardingFile(params.getUuid());
        String localPath = mkDirsFile(null, null, pair.getValue().getObjKey());
        // Numeric sorting is required: by name "10.part" would come before "2.part" and corrupt
        // the merged bytes.
        Arrays.sort(parts, Comparator.comparingInt(f -> Integer.parseInt(f.getName().replace(PART, ""))));
        File target = new File(localPath);
        // The target is truncated and the parts are appended in order; on failure the parts are
        // left in place, so the merge can be run again.
        try(FileOutputStream fos = new FileOutputStream(target)) {
            for (File part : parts) {
                Files.copy(part.toPath(), fos);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new AppException("BIZ000100115");
        }

        // Delete results are only logged, so leftover parts never fail a merge that has finished.
        for (File part : parts) {
            boolean success = part.delete();
            if (log.isDebugEnabled()) {
                log.debug("删除成功:{}", success);
            }
        }
        // The folder delete only succeeds once it is empty.
        boolean success = dir.delete();
        if (log.isDebugEnabled()) {
            log.debug("删除成功:{}", success);
        }
        FileUploadResult result = mergeResult(pair, null, null);
        // No etag or URL exists locally, so the disk path is the result's only locator.
        result.setLocalPath(localPath);
        return result;
    }

    @Override
    public void chunkExpiredRules(String bucketName, int day) {
    }

    @Override
    public void copyObj(String targetObjKey, String targetBucket, String sourceObjKey, String sourceBucket) {

    }

    /**
     * 分片文件夹
     * @param uuid 相同文件生成的id
     * @return 分片目录路径
     */
    private File shardingFile(String uuid) {
        // Normalizing both paths catches ids like "../x", which resolve outside root/sharding; ""
        // and "." are rejected because they equal the root itself.
        if (StringUtils.isNotBlank(uuid)) {
            Path base = Paths.get(config.getLocalDir(), "sharding").toAbsolutePath().normalize();
            Path target = base.resolve(uuid).normalize();
            if (!target.startsWith(base) || target.equals(base)) {
                throw new IllegalArgumentException("Invalid sharding id: " + uuid);
            }
        }
        String rootPath = mkDirsFile("sharding", uuid, null);
        return new File(rootPath);
    }

    /**
     * 组装路径
     * @param prefix 二级路径
     * @param suffix 三级路径
     * @param key key为存在就返回，不存在 就生成
     * @return 路径
     */
    private String mkDirsFile(String prefix, String suffix, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(config.getLocalDir());
        // The separator is appended only when it is missing, so "/data" and "/data/" build the
        // same paths.
        if (!config.getLocalDir().endsWith(File.separator)) {
            sb.append(File.separator);
        }
        boolean directory = false;
        if (StringUtils.isNotBlank(key)) {
            sb.append(key);
        } else {
            // With no key the result is a directory path ending in a separator; prefix defaults to
            // the current date in yyyy/MM form.
            directory = true;
            if (StringUtils.isBlank(prefix)) {
                prefix = DateUtil.formatDate(LocalDate.now(), "yyyy" + File.separator + "MM");
            }
            sb.append(prefix).append(File.separator);
            if(StringUtils.isNotBlank(suffix)) {
                sb.append(suffix).append(File.separator);
            }
        }
        File rootPath= new File(sb.toString());
        // For a key path only the parent must exist, because the file itself is written later by
        // the caller.
        File dir = directory ? rootPath : rootPath.getParentFile();
        if (!dir.exists()) {
            // The mkdirs result is only logged; a failure shows up later when the file is written.
            boolean result = dir.mkdirs();
            if (log.isDebugEnabled()) {
                log.debug("是否创建成功:{}", result);
            }
        }
        return sb.toString();
    }

}
