package cn.galtanex.applet.oss;

import org.springframework.test.context.TestPropertySource;

/**
 * qn 后端对着七牛存储替身（stubs/start-oss.sh）
 */
@TestPropertySource(properties = {"app.oss.bucket-name=galtanex", "app.oss.large-bucket=galtanex-large", "app.oss.type=qn",
        "app.oss.endpoint=http://127.0.0.1:19094", "app.oss.access-key=qn-ak", "app.oss.secret-key=qn-sk",
        "app.oss.url=http://127.0.0.1:19094/galtanex/", "app.oss.large-url=http://127.0.0.1:19094/galtanex-large/"})
class QnStoreTest extends OssStoreTestBase {
    static {
        startStubs();
    }
}
