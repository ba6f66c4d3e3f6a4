/*
 * When app.oss.type is "s3", builds an S3Client and an S3Presigner and passes both, with
 * UploadBizService, to the store service. One generic buildConfig fills both builders, so they
 * share the same credential chain, region and path-style setting even though the builders take
 * path style in different forms. The static s3Client and s3Presigner factories build the same
 * objects from settings outside the container.
 */
package cn.galtanex.applet.oss.config;

import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.properties.OssValue;
import cn.galtanex.applet.oss.OssConstants;
import cn.galtanex.applet.oss.service.FileStoreService;
import cn.galtanex.applet.oss.service.UploadBizService;
import cn.galtanex.applet.oss.service.impl.FileStoreS3ServiceImpl;

import jakarta.annotation.Resource;

import java.net.URI;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProviderChain;
import software.amazon.awssdk.auth.credentials.ContainerCredentialsProvider;
import software.amazon.awssdk.auth.credentials.EnvironmentVariableCredentialsProvider;
import software.amazon.awssdk.auth.credentials.SystemPropertyCredentialsProvider;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.apache.ProxyConfiguration;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.S3Configuration;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;

@SuppressWarnings("all")
@ConditionalOnProperty(name = OssConstants.PREFIX, havingValue = OssConstants.S3)
@Configuration
public class OssS3Config {
    @Resource
    private AppValue appValue;
    private static final Logger log = LoggerFactory.getLogger(OssS3Config.class);

    @Lazy
    @Bean(name = OssConstants.S3 + OssConstants.BN_CLIENT, destroyMethod = OssConstants.DM_CLOSE)
    public S3Client s3Client() {
        return s3Client(appValue.getOss());
    }

    /**
     * No name is given, so the bean takes the method name and reaches the service by type; it is
     * closed at shutdown like the client.
     */
    @Lazy
    @Bean(destroyMethod = OssConstants.DM_CLOSE)
    public S3Presigner s3Presigner() {
        return s3Presigner(appValue.getOss());
    }

    @Lazy
    @Bean(name = OssConstants.S3 + OssConstants.BN_SERVICE)
    public FileStoreService<S3Client> amazonStoreService(S3Client s3Client, S3Presigner s3Presigner, UploadBizService uploadBizService) {
        return new FileStoreS3ServiceImpl(appValue.getOss(), s3Client, s3Presigner, uploadBizService);
    }

    public static S3Client s3Client(OssValue value) {
        S3ClientBuilder builder = S3Client.builder();
        buildConfig(value, builder::forcePathStyle, Function.identity(), (ep, region) -> builder.credentialsProvider(ep).region(region));
        // Only the client is given a proxy; the presigner builder gets none. URI.create throws
        // IllegalArgumentException for a malformed proxy URL, which fails creation of the client
        // bean.
        if (StringUtils.isNotBlank(value.getProxyUrl())) {
            log.error("user Proxy ..... ");
            // 通过 Apache Http Client 配置网络代理
            builder.httpClientBuilder(ApacheHttpClient.builder().proxyConfiguration(
                    ProxyConfiguration.builder().endpoint(URI.create(value.getProxyUrl())).build()
            ));
        }
        return builder.build();
    }

    public static S3Presigner s3Presigner(OssValue value) {
        S3Presigner.Builder builder = S3Presigner.builder();
        // Here P is S3Configuration: a path style of true becomes an S3Configuration with
        // pathStyleAccessEnabled(true), passed to serviceConfiguration; the client instead passes
        // the Boolean straight to forcePathStyle through Function.identity().
        buildConfig(value, builder::serviceConfiguration, (ps) -> S3Configuration.builder().pathStyleAccessEnabled(ps).build(),
                (ep, region) -> builder.credentialsProvider(ep).region(region));
        return builder.build();
    }

    /**
     * P is whatever the target builder's path-style setter accepts, and funcBoolean turns the
     * configured Boolean into it.
     */
    private static <P> void buildConfig(OssValue value, Consumer<P> func, Function<Boolean, P> funcBoolean, BiConsumer<AwsCredentialsProvider, Region> ep) {
        AwsCredentialsProviderChain.Builder aws = AwsCredentialsProviderChain.builder();
        // The configured pair goes first in the chain and is added only when the access key is
        // non-blank.
        if (StringUtils.isNotBlank(value.getAccessKey())) {
            aws.addCredentialsProvider(
                    () -> AwsBasicCredentials.create(value.getAccessKey(), value.getSecretKey())
            );
        }
        // The chain tries providers in order, configured keys, then environment variables, then
        // system properties, then container credentials, and uses the first that returns
        // credentials.
        AwsCredentialsProviderChain ac = aws.addCredentialsProvider(EnvironmentVariableCredentialsProvider.create())
                .addCredentialsProvider(SystemPropertyCredentialsProvider.create())
                .addCredentialsProvider(ContainerCredentialsProvider.builder().build())
                .build();

        Region r = Region.of(value.getRegion());
        ep.accept(ac, r);
        // A null path style leaves each builder at its SDK default.
        if (value.getPathStyle() != null) {
            func.accept(funcBoolean.apply(value.getPathStyle()));
        }
    }
}
