package cn.galtanex.applet.oss;

import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.oss.clients.QnClient;
import cn.galtanex.applet.oss.model.FileCheckRequest;
import cn.galtanex.applet.oss.model.FileCheckResponse;
import cn.galtanex.applet.oss.model.FileMd5Info;
import cn.galtanex.applet.oss.model.FileMergeRequest;
import cn.galtanex.applet.oss.model.FileUploadParams;
import cn.galtanex.applet.oss.model.FileUploadResult;
import cn.galtanex.applet.oss.model.OssDeleteResult;
import cn.galtanex.applet.oss.model.ShardingChunkRequest;
import cn.galtanex.applet.oss.service.FileStoreService;
import cn.galtanex.applet.oss.service.UploadBizService;

import com.aliyun.sdk.service.oss2.OSSClient;
import com.aliyun.sdk.service.oss2.models.GetBucketLifecycleRequest;

import io.minio.GetBucketLifecycleArgs;
import io.minio.MinioClient;

import jakarta.annotation.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.mock.web.MockMultipartFile;

import software.amazon.awssdk.services.s3.S3Client;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * 文件存储各后端共用的作业（app.oss.type 由子类设置）：上传读回、预签名地址、批量删除、复制、分片上传/续传/合并、分片过期规则。
 * 替身（S3Mock、阿里 OSS 代理、七牛存储）由 stubs/start-oss.sh 启动。
 */
@SpringBootTest(classes = TestApplication.class)
@Import(OssStoreTestBase.Biz.class)
abstract class OssStoreTestBase {
    /**
     * Base address of the Qiniu stub, used for form uploads and private download links.
     */
    static final String QN = "http://127.0.0.1:19094/";
    static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * 3000 random bytes, new each run. Every small upload uses this content.
     */
    static final byte[] DATA = random(3000);
    /**
     * Id of the lifecycle rule for expired chunks; chunkExpiredRule filters by it.
     */
    static final String RULE = "rule-abort-chunk-expired";

    @Resource
    FileStoreService<?> store;
    @Resource
    AppValue app;

    static void startStubs() {
        try {
            // The relative path resolves against the working directory, so tests must start where
            // stubs/ lives.
            Process p = new ProcessBuilder("bash", "stubs/start-oss.sh").inheritIO().start();
            // A non-zero exit throws an assertion error, which the catch below does not wrap.
            // Either way, class initialisation fails.
            assertEquals(0, p.waitFor(), "stubs/start-oss.sh");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    boolean is(String type) {
        // The constant comes first, so an unset type gives false instead of throwing.
        return type.equals(app.getOss().getType());
    }

    String bucket() {
        return app.getOss().getBucketName();
    }

    @Test
    void uploadAndReadBack() throws Exception {
        AppException e = assertThrows(AppException.class, () -> store.uploadOss(params("a.exe", DATA)));
        assertEquals("BIZ000100102", e.getCode());
        FileUploadResult r = upload("photo.PNG");
        // The extension comes back lower-case: photo.PNG gives png.
        assertEquals("png", r.getExtName());
        assertEquals(DATA.length, r.getSize());
        assertArrayEquals(DATA, read(bucket(), r.getKey()));
        if (is(OssConstants.LOCAL)) { // 本地路径：local-dir/<key>.png，日期只出现一次
            assertEquals(Path.of(app.getOss().getLocalDir(), r.getKey()) + ".png", r.getLocalPath());
        }
    }

    @Test
    void presignedUrls() throws Exception {
        assumeFalse(is(OssConstants.LOCAL)); // 本地存储没有预签名
        // With no key, the store picks one and returns it as the pair's key. The value is the
        // upload URL, or the upload token for Qiniu.
        Pair<String, String> up = store.createPreSignedUrl(null, true);
        if (is(OssConstants.QN)) { // 七牛：上传凭证 + 表单上传
            // Hand-built multipart body: token, key and file parts, ended by the closing boundary.
            String b = "----oss" + System.nanoTime();
            String head = "--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + up.getValue()
                    + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + up.getKey()
                    + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\n";
            byte[] body = concat(head.getBytes(StandardCharsets.UTF_8), DATA, ("\r\n--" + b + "--\r\n").getBytes());
            assertEquals(200, send(HttpRequest.newBuilder(URI.create(QN)).header("Content-Type", "multipart/form-data; boundary=" + b)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(body))).statusCode());
        } else {
            put(up.getValue(), DATA);
        }
        Pair<String, String> down = store.createPreSignedUrl(up.getKey(), false);
        HttpResponse<byte[]> res = send(HttpRequest.newBuilder(URI.create(down.getValue())).GET());
        assertEquals(200, res.statusCode());
        assertArrayEquals(DATA, res.body());
    }

    @Test
    void deleteSeveral() throws Exception {
        FileUploadResult a = upload("a.png");
        FileUploadResult b = upload("b.png");
        boolean local = is(OssConstants.LOCAL);
        // Local deletes take local paths and the others take object keys. The missing entry is
        // built the same way, so only it can fail.
        String missing = local ? a.getLocalPath() + ".none" : "none/" + System.nanoTime() + ".png";
        List<String> keys = local ? List.of(a.getLocalPath(), b.getLocalPath(), missing) : List.of(a.getKey(), b.getKey(), missing);
        // With false, failures come back in the result; the two-argument call below throws
        // instead.
        OssDeleteResult res = store.deleteFiles(bucket(), keys, false);
        if (is(OssConstants.LOCAL) || is(OssConstants.QN)) {
            assertFalse(res.isSuccess());
            assertEquals(List.of(missing), res.getErrors().stream().map(x -> x.getKey()).toList());
            assertEquals("BIZ000100106", assertThrows(AppException.class, () -> store.deleteFiles(bucket(), List.of(missing))).getCode());
        } else { // S3 协议：删除不存在的对象也算成功
            assertTrue(res.isSuccess(), String.valueOf(res.getErrors()));
        }
        // Both real files are gone even when the batch reported an error.
        assertThrows(Exception.class, () -> read(bucket(), a.getKey()));
        assertThrows(Exception.class, () -> read(bucket(), b.getKey()));
    }

    @Test
    void copyToOtherBucket() throws Exception {
        assumeFalse(is(OssConstants.LOCAL)); // 本地存储不支持复制（空实现）
        FileUploadResult r = upload("c.png");
        String target = "copy/" + System.nanoTime() + ".png";
        // Argument order is target key, target bucket, source key, source bucket, as the two reads
        // below show.
        store.copyObj(target, store.largeBucket(), r.getKey(), bucket());
        assertArrayEquals(DATA, read(store.largeBucket(), target));
        // The source is still readable, so this is a copy, not a move.
        assertArrayEquals(DATA, read(bucket(), r.getKey()));
    }

    @Test
    void shardingUploadResumeMerge() throws Exception {
        assumeFalse(is(OssConstants.QN)); // 七牛不支持分片（BIZ000100116）
        // 5 MiB (5,242,880 bytes), the smallest part S3 accepts for any part but the last.
        int part = 5 << 20;
        // 2 × 5,242,880 + 1000 = 10,486,760 bytes: three chunks, the last only 1000 bytes.
        byte[] big = random(2 * part + 1000);
        FileCheckRequest check = new FileCheckRequest();
        check.setMd5(DigestUtils.md5Hex(big));
        check.setFileName("big.bin");
        check.setFileSize((long) big.length);
        check.setUseChunk(true);
        check.setUseSize(true);
        FileCheckResponse init = store.shardingInit(check);
        // The first call with this MD5 gives 01 and a uuid. Repeats give 02 with the same uuid
        // until the merge.
        assertEquals("01", init.getStatus());
        String uuid = init.getUuid();
        FileCheckResponse early = store.shardingInit(check); // 还未申请分片地址时续传
        assertEquals("02", early.getStatus());
        assertEquals(List.of(), early.getUploaded());

        List<String> urls = null;
        if (!is(OssConstants.LOCAL)) {
            ShardingChunkRequest req = new ShardingChunkRequest();
            req.setUuid(uuid);
            req.setFileName("big.bin");
            req.setFileSize((long) big.length);
            req.setContentType("application/octet-stream");
            req.setChunkSize((long) part);
            req.setChunkCount(3);
            // Local storage takes chunks directly, so urls stays null there and chunk() uses
            // shardingChunkLocal.
            urls = store.shardingChunkOss(req, null).getUrls();
            assertEquals(3, urls.size());
        }
        // Chunk indexes start at 1; chunk() maps them to urls.get(index - 1).
        chunk(urls, uuid, 1, Arrays.copyOfRange(big, 0, part));
        FileCheckResponse resume = store.shardingInit(check);
        assertEquals("02", resume.getStatus());
        assertEquals(uuid, resume.getUuid());
        assertEquals(List.of(1L), resume.getUploaded());
        // Chunks arrive out of order (1, 3, 2), and the merged bytes must still follow index
        // order.
        chunk(urls, uuid, 3, Arrays.copyOfRange(big, 2 * part, big.length));
        chunk(urls, uuid, 2, Arrays.copyOfRange(big, part, 2 * part));

        FileMergeRequest merge = new FileMergeRequest();
        merge.setUuid(uuid);
        FileUploadResult r = store.shardingMerge(merge);
        assertEquals("bin", r.getExtName());
        assertArrayEquals(big, is(OssConstants.LOCAL) ? Files.readAllBytes(Path.of(r.getLocalPath()))
                : read(store.largeBucket(), r.getKey()));
        FileCheckResponse after = store.shardingInit(check); // 合并后缓存已清除
        assertEquals("01", after.getStatus());
        // Drops the cache left by the last init, so no state is left behind.
        store.clearChunkCache(after.getUuid());
    }

    @Test
    void resumeListsPartsBeyondFirstPage() throws Exception {
        assumeFalse(is(OssConstants.LOCAL) || is(OssConstants.QN));
        FileCheckRequest check = new FileCheckRequest();
        check.setMd5("md5-" + System.nanoTime());
        check.setFileName("many.bin");
        check.setUseChunk(true);
        ShardingChunkRequest req = new ShardingChunkRequest();
        req.setUuid(store.shardingInit(check).getUuid());
        req.setFileName("many.bin");
        req.setContentType("application/octet-stream");
        req.setChunkCount(1001); // 一页最多列出1000个分片
        for (String url : store.shardingChunkOss(req, null).getUrls()) {
            // One-byte parts are accepted because S3 checks the minimum part size only on
            // completion, and these parts are never merged.
            put(url, new byte[1]);
        }
        // All 1001 parts must come back, so the listing has to follow past the first page.
        assertEquals(1001, store.shardingInit(check).getUploaded().size());
        store.clearChunkCache(req.getUuid());
    }

    @Test
    void chunkExpiredRule() throws Exception {
        assumeFalse(is(OssConstants.LOCAL) || is(OssConstants.QN)); // 本地与七牛为空实现
        String b = store.largeBucket();
        store.chunkExpiredRules(b, 3);
        store.chunkExpiredRules(b, 5); // 已有同名规则时保留原规则
        Object c = store.client();
        List<Integer> days;
        if (c instanceof S3Client s3) {
            days = s3.getBucketLifecycleConfiguration(x -> x.bucket(b)).rules().stream().filter(r -> RULE.equals(r.id()))
                    .map(r -> r.abortIncompleteMultipartUpload().daysAfterInitiation()).toList();
        } else if (c instanceof MinioClient minio) {
            days = minio.getBucketLifecycle(GetBucketLifecycleArgs.builder().bucket(b).build()).rules().stream()
                    .filter(r -> RULE.equals(r.id())).map(r -> r.abortIncompleteMultipartUpload().daysAfterInitiation()).toList();
        } else {
            // Local and Qiniu are skipped above, so any other client here is the Aliyun OSS one.
            days = ((OSSClient) c).getBucketLifecycle(GetBucketLifecycleRequest.newBuilder().bucket(b).build())
                    .lifecycleConfiguration().rules().stream().filter(r -> RULE.equals(r.id()))
                    .map(r -> r.abortMultipartUpload().days()).toList();
        }
        // A single entry shows the rule was not duplicated. The value 3 shows the second call kept
        // the first rule.
        assertEquals(List.of(3), days);
    }

    void chunk(List<String> urls, String uuid, int index, byte[] data) throws Exception {
        // null urls means local storage.
        if (urls == null) {
            store.shardingChunkLocal(new MockMultipartFile("file", data), uuid, index);
        } else {
            put(urls.get(index - 1), data);
        }
    }

    /**
     * 读回文件：七牛用私有下载地址，其余用 download
     */
    byte[] read(String bucket, String key) throws Exception {
        if (is(OssConstants.QN)) {
            // The signed link is valid for 600 seconds, enough for one read.
            String url = ((QnClient) store.client()).getAuth().privateDownloadUrl(QN + bucket + "/" + key, 600);
            HttpResponse<byte[]> res = send(HttpRequest.newBuilder(URI.create(url)).GET());
            // A non-200 status becomes an IOException. deleteSeveral relies on this to see a
            // deleted Qiniu file as missing.
            if (res.statusCode() != 200) {
                throw new IOException(res.statusCode() + " " + new String(res.body()));
            }
            return res.body();
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        store.download(os, bucket, key);
        return os.toByteArray();
    }

    FileUploadResult upload(String name) {
        FileUploadResult r = store.uploadOss(params(name, DATA));
        // Only local storage returns a local path. It is registered under both id and key, so
        // either lookup in Biz finds it.
        if (r.getLocalPath() != null) {
            Biz.PATHS.put(r.getId(), r.getLocalPath());
            Biz.PATHS.put(r.getKey(), r.getLocalPath());
        }
        return r;
    }

    static FileUploadParams params(String name, byte[] data) {
        // No content type is given; only the file name carries the type.
        return new FileUploadParams(new MockMultipartFile("file", name, null, data), "biz");
    }

    static void put(String url, byte[] data) throws Exception {
        HttpResponse<byte[]> res = send(HttpRequest.newBuilder(URI.create(url)).PUT(HttpRequest.BodyPublishers.ofByteArray(data)));
        // The response body becomes the failure message.
        assertEquals(200, res.statusCode(), new String(res.body()));
    }

    static HttpResponse<byte[]> send(HttpRequest.Builder b) throws Exception {
        return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        // Unseeded, so the contents differ on every run.
        new Random().nextBytes(b);
        return b;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            os.writeBytes(p);
        }
        return os.toByteArray();
    }

    /**
     * 扮演应用的上传业务：记住文件ID/key 对应的本地路径，按 MD5 查已存文件
     */
    static class Biz {
        /**
         * Static and never cleared: entries outlive each test and are shared by every subclass in
         * the same JVM.
         */
        static final Map<String, String> PATHS = new ConcurrentHashMap<>();
        static final Map<String, FileMd5Info> MD5S = new ConcurrentHashMap<>();

        @Bean
        @Primary
        UploadBizService uploadBizService() {
            return new UploadBizService() {
                @Override
                public String localPathByKey(String key) {
                    // An unknown key gives null.
                    return PATHS.get(key);
                }

                @Override
                public FileMd5Info fileInfoByMd5(String md5, String bucketName, Long fileSize) {
                    // Ignores bucket and size; any size comparison must happen in the store.
                    return MD5S.get(md5);
                }
            };
        }
    }
}
