/*
 * Websocket server settings bound from app.ws: the listen port, optional SSL with PEM key and
 * certificate paths, worker and blocking pool sizes that default to 20 each, and the path prefix
 * that handshakes must start with.
 */
package cn.galtanex.applet.ws.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

/**
 * websocket 配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "app.ws")
public class WsProperties {

    /**
     * Has no default, so when it is unset the field stays 0.
     */
    @Schema(description = "监听端口")
    private int port;

    @Schema(description = "是否ssl")
    private boolean ssl;

    @Schema(description = "私钥路径 PEM")
    private String sslKey;

    @Schema(description = "证书路径 PEM")
    private String sslCert;

    @Schema(description = "worker 线程数")
    private int workerPoolSize = 20;

    @Schema(description = "内部阻塞线程数")
    private int blockingPoolSize = 20;

    @Schema(description = "连接地址前缀，路径不以它开头的握手被拒绝")
    private String apiUrl;
}
