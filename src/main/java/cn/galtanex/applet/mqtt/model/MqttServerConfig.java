package cn.galtanex.applet.mqtt.model;

import lombok.Data;

/**
 * mqtt 服务器配置，由 InitializationMqttService 提供
 */
@Data
public class MqttServerConfig {

    /** 是否不启动 mqtt */
    private boolean disable;

    /** 服务器地址 */
    private String ip;

    /** 服务器端口 */
    private int port;

    /** 用户名 */
    private String username;

    /** 密码 */
    private String password;
}
