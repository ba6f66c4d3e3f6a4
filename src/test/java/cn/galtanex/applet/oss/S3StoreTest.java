package cn.galtanex.applet.oss;

import org.springframework.test.context.TestPropertySource;

/**
 * s3 后端对着 S3Mock（stubs/start-oss.sh），S3 地址由 AWS SDK 的 aws.endpointUrlS3 指定
 */
@TestPropertySource(properties = {"app.oss.bucket-name=galtanex", "app.oss.large-bucket=galtanex-large", "app.oss.type=s3",
        "app.oss.region=us-east-1", "app.oss.path-style=true", "app.oss.access-key=s3-ak", "app.oss.secret-key=s3-sk"})
class S3StoreTest extends OssStoreTestBase {
    static {
        startStubs();
        System.setProperty("aws.endpointUrlS3", "http://127.0.0.1:19090");
    }
}
