package cn.galtanex.applet.mqtt.model;

import java.util.List;

import lombok.Data;

/**
 * mqtt 客户端连接信息
 */
@Data
public class MqttConfigInfo {

    /** 客户端id */
    private String clientId;

    /** 服务器地址 */
    private String ip;

    /** 服务器端口 */
    private int port;

    /** 用户名 */
    private String userName;

    /** 密码 */
    private String password;

    /** 连接后订阅的topic */
    private List<String> subscribe;

    /** 是否ssl */
    private boolean ssl;

    /** 客户端私钥路径 PEM */
    private String sslKey;

    /** 客户端证书路径 PEM */
    private String sslCert;
}
