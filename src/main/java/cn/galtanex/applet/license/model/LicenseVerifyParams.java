/*
 * Mutable holder for the values a license check needs: the license subject, the keystore alias,
 * the passwords, and the paths of the license file and of the keystore.
 */
package cn.galtanex.applet.license.model;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * License 校验类需要的参数
 */
public class LicenseVerifyParams {
    @Schema(description = "证书主题")
    private String subject;

    /**
     * CustomKeyStoreParam reads this as the keystore alias through getAlisa.
     */
    @Schema(description = "证书别称")
    private String alisa;

    /**
     * CustomKeyStoreParam uses pass as the keystore password and keyPass as the key password.
     */
    @Schema(description = "证书密码")
    private String pass;

    /**
     * Path of the license file, kept apart from storePath, which locates the keystore.
     */
    @Schema(description = "证书路径")
    private String path;

    @Schema(description = "密钥路径")
    private String storePath;

    @Schema(description = "密钥密码")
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
