/*
 * Registers MinIO storage beans only when app.oss.type equals "minio". Both beans are lazy. The
 * client is built from the application's OSS settings and its close method runs when the context
 * shuts down. The store service wraps that client together with the same settings.
 */
package cn.galtanex.applet.oss.config;

import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.oss.OssConstants;
import cn.galtanex.applet.oss.service.FileStoreService;
import cn.galtanex.applet.oss.service.impl.FileStoreMinioServiceImpl;

import io.minio.MinioClient;

import jakarta.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
@ConditionalOnProperty(name = OssConstants.PREFIX, havingValue = OssConstants.MINIO)
public class OssMinioConfig {

    @Resource
    private AppValue appValue;

    @Lazy
    @Bean(name = "minioClient", destroyMethod = OssConstants.DM_CLOSE)
    public MinioClient minioClient() {
        return minioClient(appValue.getOss());
    }

    @Lazy
    @Bean(name = "minioStoreService")
    public FileStoreService<MinioClient> minioStoreService(MinioClient minioClient) {
        return new FileStoreMinioServiceImpl(appValue.getOss(), minioClient);
    }

    /**
     * Being static, this can be called without a config instance for any OssValue. Endpoint,
     * access key and secret key go to the builder as they are.
     */
    public static MinioClient minioClient(OssValue oss) {
        return MinioClient.builder()
                .endpoint(oss.getEndpoint())
                .credentials(oss.getAccessKey(), oss.getSecretKey())
                .build();
    }
}
