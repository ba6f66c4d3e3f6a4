/*
 * Holds the license settings that Spring Boot binds from properties under app.license, such as
 * app.license.subject or app.license.store-path; relaxed binding maps the dashed form to
 * storePath. Registering it as a component with ConfigurationProperties makes one bean whose
 * setters Spring calls at startup. The values stay plain strings, and nothing here checks them.
 */
package cn.galtanex.applet.license.properties;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 许可证配置，按属性名复制到 LicenseVerifyParams
 */
@Component
@ConfigurationProperties(prefix = "app.license")
public class LicenseProperties {

    @Schema(description = "证书主题")
    private String subject;

    /**
     * The field name alisa is used as written, so the property key is app.license.alisa.
     */
    @Schema(description = "证书别称（密钥库中公钥证书的别名）")
    private String alisa;

    @Schema(description = "证书密码（密钥库密码，同时为证书解密密码）")
    private String pass;

    @Schema(description = "证书路径，classpath: 开头为类路径")
    private String path;

    @Schema(description = "密钥库路径，classpath: 开头为类路径")
    private String storePath;

    @Schema(description = "密钥密码，仅含公钥证书的密钥库不配置")
    private String keyPass;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAlisa() {
        return alisa;
    }

    public void setAlisa(String alisa) {
        this.alisa = alisa;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getKeyPass() {
        return keyPass;
    }

    public void setKeyPass(String keyPass) {
        this.keyPass = keyPass;
    }
}
