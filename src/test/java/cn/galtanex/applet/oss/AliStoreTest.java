package cn.galtanex.applet.oss;

import org.springframework.test.context.TestPropertySource;

/**
 * ali 后端对着 S3Mock 前的阿里 OSS 代理（stubs/start-oss.sh）
 */
@TestPropertySource(properties = {"app.oss.bucket-name=galtanex", "app.oss.large-bucket=galtanex-large", "app.oss.type=ali",
        "app.oss.endpoint=http://127.0.0.1:19093", "app.oss.region=cn-hangzhou", "app.oss.path-style=true",
        "app.oss.access-key=ali-ak", "app.oss.secret-key=ali-sk"})
class AliStoreTest extends OssStoreTestBase {
    static {
        // Runs once when the class is initialised, before its tests. A failing script stops the
        // whole class.
        startStubs();
    }
}
