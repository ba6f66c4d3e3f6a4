/*
 * Builds the Aliyun OSS client and the store service around it when app.oss.type is "ali", both
 * lazy so neither exists until something injects it. The client builder and a separate
 * ClientConfiguration builder are both filled by buildConfig, so endpoint, region, credentials and
 * path style agree between the client and the configuration handed to the service. The static
 * aliClient(OssValue) builds the same client from settings outside the container.
 */
package cn.galtanex.applet.oss.config;

import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.oss.OssConstants;
import cn.galtanex.applet.oss.service.FileStoreService;
import cn.galtanex.applet.oss.service.UploadBizService;
import cn.galtanex.applet.oss.service.impl.FileStoreAliServiceImpl;

import com.aliyun.sdk.service.oss2.ClientConfiguration;
import com.aliyun.sdk.service.oss2.OSSClient;
import com.aliyun.sdk.service.oss2.OSSClientBuilder;
import com.aliyun.sdk.service.oss2.credentials.CredentialsProvider;
import com.aliyun.sdk.service.oss2.credentials.EnvironmentVariableCredentialsProvider;
import com.aliyun.sdk.service.oss2.credentials.StaticCredentialsProvider;

import jakarta.annotation.Resource;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@SuppressWarnings("all")
@ConditionalOnProperty(name = OssConstants.PREFIX, havingValue = OssConstants.ALI)
@Configuration
public class OssAliConfig {
    @Resource
    private AppValue appValue;

    /**
     * Registered as "aliClient"; the container calls close() on it at shutdown.
     */
    @Lazy
    @Bean(name = OssConstants.ALI + OssConstants.BN_CLIENT, destroyMethod = OssConstants.DM_CLOSE)
    public OSSClient aliClient() {
        return aliClient(appValue.getOss());
    }

    @Lazy
    @Bean(name = OssConstants.ALI + OssConstants.BN_SERVICE)
    public FileStoreService<OSSClient> aliStoreService(OSSClient aliClient, UploadBizService uploadBizService) {
        ClientConfiguration.Builder builder = ClientConfiguration.newBuilder();
        OssValue value = appValue.getOss();
        // Method references let one helper set path style and credentials on two unrelated builder
        // types.
        buildConfig(value, builder::usePathStyle, cp -> builder.endpoint(value.getEndpoint())
                .region(value.getRegion()).credentialsProvider(cp)
        );
        return new FileStoreAliServiceImpl(value, aliClient, builder.build(), uploadBizService);
    }

    public static OSSClient aliClient(OssValue value) {
        OSSClientBuilder clientBuilder = OSSClient.newBuilder();
        buildConfig(value, clientBuilder::usePathStyle, cp -> clientBuilder.endpoint(value.getEndpoint())
                .region(value.getRegion()).credentialsProvider(cp)
        );
        return clientBuilder.build();
    }

    /**
     * Uses the configured key pair only when both keys are non-blank; if either is blank,
     * credentials are read from environment variables instead, so a half-filled pair is ignored
     * rather than rejected.
     */
    private static void buildConfig(OssValue value, Consumer<Boolean> usePathStyleFunc, Consumer<CredentialsProvider> ep) {
        CredentialsProvider credentialsProvider;
        if (StringUtils.isNotBlank(value.getAccessKey()) && StringUtils.isNotBlank(value.getSecretKey())) {
            credentialsProvider = new StaticCredentialsProvider(value.getAccessKey(), value.getSecretKey());
        } else {
            credentialsProvider = new EnvironmentVariableCredentialsProvider();
        }
        ep.accept(credentialsProvider);
        // A null path style leaves the SDK default in place.
        if (value.getPathStyle() != null) {
            usePathStyleFunc.accept(value.getPathStyle());
        }
    }
}
