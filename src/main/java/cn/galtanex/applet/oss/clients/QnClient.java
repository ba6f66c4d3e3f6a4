/*
 * Builds the Qiniu SDK objects from one OSS configuration: an Auth from the access and secret
 * keys, plus upload and bucket managers that share one Configuration. All three are created in the
 * constructor and only read afterwards through the getters.
 */
package cn.galtanex.applet.oss.clients;

import cn.galtanex.applet.common.properties.OssValue;

import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.util.Auth;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

/**
 * 七牛客户端：凭证、上传管理器、空间管理器。
 * 配置了 endpoint（如 http://up.example.com:8080）时上传与管理都走该地址，否则按空间自动查询区域。
 */
public class QnClient implements AutoCloseable {

    private final Auth auth;
    private final UploadManager uploadManager;
    private final BucketManager bucketManager;

    public QnClient(OssValue oss) {
        this.auth = Auth.create(oss.getAccessKey(), oss.getSecretKey());
        Configuration cfg;
        if (StringUtils.isNotBlank(oss.getEndpoint())) {
            URI uri = URI.create(oss.getEndpoint());
            String host = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
            // Every service host, including upload, management, listing, API and UC, points at the
            // same address.
            cfg = new Configuration(new Region.Builder().region(oss.getRegion()).srcUpHost(host).accUpHost(host)
                    .rsHost(host).rsfHost(host).apiHost(host).iovipHost(host).ioSrcHost(host).ucHost(host).build());
            // Only an https scheme switches to HTTPS; any other scheme uses HTTP.
            cfg.useHttpsDomains = "https".equalsIgnoreCase(uri.getScheme());
        } else {
            // Without an endpoint, the SDK looks up the bucket's region by itself.
            cfg = new Configuration(Region.autoRegion());
        }
        this.uploadManager = new UploadManager(cfg);
        this.bucketManager = new BucketManager(auth, cfg);
    }

    public Auth getAuth() {
        return auth;
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }

    public BucketManager getBucketManager() {
        return bucketManager;
    }

    /**
     * 七牛SDK的连接由其内部连接池管理，这里无资源需要释放
     */
    @Override
    public void close() {
    }
}
