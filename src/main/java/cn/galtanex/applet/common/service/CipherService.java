package cn.galtanex.applet.common.service;

import cn.galtanex.applet.common.core.model.RequestParameterEncrypt;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.PojoWebUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * 接口签名配置，可更改加密类型
 *
 */
public interface CipherService {

    /**
     * 加密字符
     *
     * @param plainText 需要加密的字符
     * @return 加密完成的内容
     */
    String encoder(CharSequence plainText);

    /**
     * 验证字符
     *
     * @param plainText 需要加密的字符
     * @param encodedPassword 验证的加密后字符
     * @return true和false
     */
    boolean matches(CharSequence plainText, String encodedPassword);

    /**
     * 接口签名类型
     *
     * @param sha2 true 使用兼容sha2算法，false 使用sha1算法
     * @param signature 校验签名
     * @param params 加签拼接参数
     * @return true和false
     */
    boolean signature(boolean sha2, String signature, String... params);

    /**
     * 配置解密数据
     *
     * @param content 加密后的data
     * @param asymmetricPrivateKey 非对称私钥
     * @param symmetricEncrypt 非对称加密后的对称私钥
     * @return 返回解密后的报文字节数组
     * @throws Exception 所有异常
     */
    byte[] decryptJson(String content, String asymmetricPrivateKey, String symmetricEncrypt) throws Exception;

    /**
     * 配置加密数据
     *
     * @param request 判断是否加密使用
     * @param data 需要加密的data
     * @return 返回 RequestParameterEncrypt 或者是原返回值
     */
    default Object encryptJson(HttpServletRequest request, Object data) throws IOException {
        // The response is encrypted only when nonEncrypt(null, request) returns true; otherwise
        // data is returned unchanged.
        if (PojoWebUtil.nonEncrypt(null, request)) {
            String jsPublicKey = StringUtils.trimToEmpty(request.getHeader("Whj-Pub-Key"));
            String json = JsonUtil.toJson(data);
            // Both a serialized JSON and a non-blank Whj-Pub-Key header are required; without the
            // header the client gets plain data.
            if (json != null && StringUtils.isNotBlank(jsPublicKey)) {
                try {
                    return this.encrypt(json, jsPublicKey);
                } catch (Exception e) {
                    // Any encryption failure is wrapped so callers handle a single IOException
                    // type.
                    throw new IOException(e);
                }
            }
        }
        return data;
    }

    /**
     * 配置加密数据
     *
     * @param content 需要加密原数据
     * @param asymmetricPublicKey 请求 Whj-Pub-Key 公钥
     * @return 返回 RequestParameterEncrypt 内容
     */
    RequestParameterEncrypt encrypt(String content, String asymmetricPublicKey) throws Exception;
}
