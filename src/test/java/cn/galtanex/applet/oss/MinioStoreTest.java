package cn.galtanex.applet.oss;

import java.net.URI;
import java.net.http.HttpRequest;

import org.springframework.test.context.TestPropertySource;

/**
 * minio 后端对着 S3Mock（stubs/start-oss.sh）
 */
@TestPropertySource(properties = {"app.oss.bucket-name=galtanex", "app.oss.large-bucket=galtanex-minio", "app.oss.type=minio",
        "app.oss.endpoint=http://127.0.0.1:19090", "app.oss.access-key=minio-ak", "app.oss.secret-key=minio-sk"})
class MinioStoreTest extends OssStoreTestBase {
    static {
        // Stubs come first, because the bucket creation below needs the endpoint up.
        startStubs();
        try { // 分片用自己的空间：S3 客户端写下的空 <Filter/> 生命周期规则 minio 读不了
            // Unsigned PUT creating the bucket named in app.oss.large-bucket. The status is not
            // checked, so an already existing bucket does not stop the class.
            send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:19090/galtanex-minio")).PUT(HttpRequest.BodyPublishers.noBody()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
