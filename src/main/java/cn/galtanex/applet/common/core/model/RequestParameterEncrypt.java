/*
 * Maps the JSON keys data and encrypt to the body and symmetric key strings; it is
 * RequestParameterDecrypt without the pk public key.
 */
package cn.galtanex.applet.common.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * http 请求对象
 *
 */
public class RequestParameterEncrypt {

    /**
     * 请求体
     */
    @JsonProperty("data")
    private String data;

    /**
     * 对称加密密钥
     */
    @JsonProperty("encrypt")
    private String symmetricEncrypt;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Read and written under the JSON key "encrypt".
     */
    public String getSymmetricEncrypt() {
        return symmetricEncrypt;
    }

    public void setSymmetricEncrypt(String symmetricEncrypt) {
        this.symmetricEncrypt = symmetricEncrypt;
    }
}
