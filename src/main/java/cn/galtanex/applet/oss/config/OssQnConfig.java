/*
 * When app.oss.type is "qn", wraps the configured OSS settings in a QnClient and builds the store
 * service over it; both beans are lazy.
 */
package cn.galtanex.applet.oss.config;

import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.oss.OssConstants;
import cn.galtanex.applet.oss.clients.QnClient;
import cn.galtanex.applet.oss.service.FileStoreService;
import cn.galtanex.applet.oss.service.UploadBizService;
import cn.galtanex.applet.oss.service.impl.FileStoreQnServiceImpl;

import jakarta.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@SuppressWarnings("all")
@ConditionalOnProperty(name = OssConstants.PREFIX, havingValue = OssConstants.QN)
@Configuration
public class OssQnConfig {
    @Resource
    private AppValue appValue;

    /**
     * Registered as "qnClient"; the container calls its close() at shutdown, so QnClient has to
     * provide that method.
     */
    @Lazy
    @Bean(name = OssConstants.QN + OssConstants.BN_CLIENT, destroyMethod = OssConstants.DM_CLOSE)
    public QnClient qnClient() {
        return new QnClient(appValue.getOss());
    }

    /**
     * The qnClient bean above is injected as the first argument, so it is created on first use of
     * this service.
     */
    @Lazy
    @Bean(name = OssConstants.QN + OssConstants.BN_SERVICE)
    public FileStoreService<QnClient> qnStoreService(QnClient qnClient, UploadBizService uploadBizService) {
        return new FileStoreQnServiceImpl(appValue.getOss(), qnClient, uploadBizService);
    }
}
