package cn.galtanex.applet.oss;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.common.utils.RedisUtil;
import cn.galtanex.applet.oss.model.FileCheckRequest;
import cn.galtanex.applet.oss.model.FileMd5Info;
import cn.galtanex.applet.oss.model.FileMergeRequest;
import cn.galtanex.applet.oss.model.FileUploadResult;
import cn.galtanex.applet.oss.model.ShardingFileCache;

import jakarta.annotation.Resource;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * 本地存储（application.yml 默认 app.oss.type=local），另有秒传与 font-url 下的文件查看接口
 */
@AutoConfigureMockMvc
class LocalStoreTest extends OssStoreTestBase {
    @Resource
    MockMvc mvc;

    @Test
    void instantUploadByMd5() {
        FileMd5Info info = new FileMd5Info();
        info.setFileId("f-1");
        info.setFileSize(4096);
        // Biz.fileInfoByMd5 ignores bucket and size, so the size mismatch below must be caught by
        // the store. MD5S is static and outlives this test.
        Biz.MD5S.put("md5-known", info);
        FileCheckRequest check = new FileCheckRequest();
        check.setMd5("md5-known");
        check.setFileName("x.pdf");
        check.setFileSize(4096L);
        check.setUseSize(true);
        var res = store.shardingInit(check);
        assertEquals("03", res.getStatus());
        assertEquals("f-1", res.getFileId());
        check.setFileSize(4097L); // 大小不同不是同一文件
        assertEquals("01", store.shardingInit(check).getStatus());
    }

    @Test
    void showFileUnderFontUrl() throws Exception {
        // upload() records id → local path in Biz.PATHS, which is how the endpoint finds the file.
        FileUploadResult r = upload("show.png");
        mvc.perform(get("/api/anon/file/" + r.getId())).andExpect(status().isOk()).andExpect(content().bytes(DATA));
        // MockMvc rethrows the unhandled error wrapped, so the code is read from the cause.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(get("/api/anon/file/unknown")));
        assertEquals("BIZ000100111", ((AppException) e.getCause()).getCode());
    }

    @Test
    void mergeReplacesFileLeftByFailedMerge() throws Exception {
        FileCheckRequest check = new FileCheckRequest();
        // A fresh MD5, so no earlier cache entry or stored file matches.
        check.setMd5("md5-" + System.nanoTime());
        check.setFileName("m.bin");
        check.setUseChunk(true);
        String uuid = store.shardingInit(check).getUuid();
        // Reads the store's cache entry to learn the object key the merge will write to.
        ShardingFileCache cache = RedisUtil.getCacheObject("jby:biz:fuuid:" + uuid);
        Path target = Path.of(app.getOss().getLocalDir(), cache.getObjKey());
        Files.createDirectories(target.getParent());
        Files.write(target, DATA); // 上次合并中断留下的文件
        chunk(null, uuid, 1, DATA);
        FileMergeRequest merge = new FileMergeRequest();
        merge.setUuid(uuid);
        // The leftover file and the chunk are both DATA. A merge that appended would give 6000
        // bytes instead of 3000.
        assertArrayEquals(DATA, Files.readAllBytes(Path.of(store.shardingMerge(merge).getLocalPath())));
    }
}
