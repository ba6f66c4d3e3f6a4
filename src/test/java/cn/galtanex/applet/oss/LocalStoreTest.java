package cn.galtanex.applet.oss;

import cn.galtanex.applet.common.exception.AppException;
import cn.galtanex.applet.oss.model.FileCheckRequest;
import cn.galtanex.applet.oss.model.FileMd5Info;
import cn.galtanex.applet.oss.model.FileUploadResult;

import jakarta.annotation.Resource;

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
        FileUploadResult r = upload("show.png");
        mvc.perform(get("/api/anon/file/" + r.getId())).andExpect(status().isOk()).andExpect(content().bytes(DATA));
        Exception e = assertThrows(Exception.class, () -> mvc.perform(get("/api/anon/file/unknown")));
        assertEquals("BIZ000100111", ((AppException) e.getCause()).getCode());
    }
}
