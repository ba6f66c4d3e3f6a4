/*
 * When app.oss.type is "minio", builds a blocking and an async MinIO client from the same endpoint
 * and key pair and hands both, with UploadBizService, to the store service. All three beans are
 * lazy and the two clients are closed by the container at shutdown. Only endpoint and keys are
 * applied here; region, path style and proxy settings are not read.
 */
package cn.galtanex.applet.oss.config;

import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.oss.OssConstants;
import cn.galtanex.applet.oss.service.FileStoreService;
import cn.galtanex.applet.oss.service.UploadBizService;
import cn.galtanex.applet.oss.service.impl.FileStoreMinioServiceImpl;

import io.minio.MinioAsyncClient;
import io.minio.MinioClient;

import jakarta.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@ConditionalOnProperty(name = OssConstants.PREFIX, havingValue = OssConstants.MINIO)
@Configuration
public class OssMinioConfig {
    @Resource
    private AppValue appValue;

    @Lazy
    @Bean(name = OssConstants.MINIO + OssConstants.BN_CLIENT, destroyMethod = OssConstants.DM_CLOSE)
    public MinioClient minioClient() {
        return minioClient(appValue.getOss());
    }

    /**
     * Registered as "minioAsyncClient", so it does not clash with the "minioClient" bean.
     */
    @Lazy
    @Bean(name = OssConstants.MINIO + OssConstants.ASYNC + OssConstants.BN_CLIENT, destroyMethod = OssConstants.DM_CLOSE)
    public MinioAsyncClient minioAsyncClient() {
        OssValue value = appValue.getOss();
        return MinioAsyncClient.builder().endpoint(value.getEndpoint())
                .credentials(value.getAccessKey(), value.getSecretKey())
                .build();
    }

    @Lazy
    @Bean(name = OssConstants.MINIO + OssConstants.BN_SERVICE)
    public FileStoreService<MinioClient> minioStoreService(MinioClient minioClient, MinioAsyncClient minioAsyncClient, UploadBizService uploadBizService) {
        return new FileStoreMinioServiceImpl(appValue.getOss(), minioClient, minioAsyncClient, uploadBizService);
    }

    /**
     * Private, so unlike the Aliyun and S3 configurations there is no static builder for use
     * outside the container.
     */
    private static MinioClient minioClient(OssValue value) {
        return MinioClient.builder().endpoint(value.getEndpoint())
                .credentials(value.getAccessKey(), value.getSecretKey())
                .build();
    }
}
