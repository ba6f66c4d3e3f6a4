package cn.galtanex.applet.oss;

import org.springframework.test.context.TestPropertySource;

/**
 * minio 后端对着 S3Mock（stubs/start-oss.sh）
 */
@TestPropertySource(properties = {"app.oss.bucket-name=galtanex", "app.oss.large-bucket=galtanex-large", "app.oss.type=minio",
        "app.oss.endpoint=http://127.0.0.1:19090", "app.oss.access-key=minio-ak", "app.oss.secret-key=minio-sk"})
class MinioStoreTest extends OssStoreTestBase {
    static {
        startStubs();
    }
}
