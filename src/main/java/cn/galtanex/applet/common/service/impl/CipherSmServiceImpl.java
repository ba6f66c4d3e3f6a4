/*
 * Provides the SM variant of the cipher contract, registered only when app.sign.crypto-type is sm,
 * and hands every primitive to SmUtil. Passwords and request signatures go through its SM3 call.
 * Payloads use two layers: a per-call SM4 key encrypts the content, SM2 encrypts that key, and
 * decryptJson undoes the layers in reverse order.
 */
package cn.galtanex.applet.common.service.impl;

import cn.galtanex.applet.common.core.model.RequestParameterEncrypt;
import cn.galtanex.applet.common.service.CipherService;
import cn.galtanex.applet.common.utils.SmUtil;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 加密方式 国密算法 SM
 *
 */
@Service
@ConditionalOnProperty(prefix = "app.sign", name = "crypto-type", havingValue = "sm")
public class CipherSmServiceImpl implements CipherService {

    private final static Logger log = LoggerFactory.getLogger(CipherSmServiceImpl.class);

    @Override
    public String encoder(CharSequence plainText) {
        return SmUtil.encryptSm3(plainText.toString());
    }

    @Override
    public boolean matches(CharSequence plainText, String encodedPassword) {
        return SmUtil.matchesSm3(plainText.toString(), encodedPassword);
    }

    @Override
    public boolean signature(boolean sha2, String signature, String... params) {
        if (StringUtils.isBlank(signature)) {
            log.error("非法请求参数，签名参数为空 : {}", signature);
            return false;
        }
        // Any null or empty entry fails the check, so a signature is never computed over a partial
        // parameter set.
        if (StringUtils.isAnyEmpty(params)) {
            log.error("非法请求参数，有部分参数为空 : {}", Arrays.toString(params));
            return false;
        }
        // Sorting reorders the caller's varargs array in place and makes the join independent of
        // argument order: ("b", "a") and ("a", "b") both hash "ab".
        Arrays.sort(params);
        String source = StringUtils.join(params);
        // Exact, case-sensitive comparison, so callers must send the same text form that SmUtil
        // produces.
        return signature.equals(SmUtil.encryptSm3(source));
    }

    @Override
    public byte[] decryptJson(String content, String asymmetricPrivateKey, String symmetricEncrypt) throws Exception {
        // 解密 sm4 私钥
        String symmetricKey = SmUtil.decryptSm2(symmetricEncrypt, asymmetricPrivateKey);
        // The SM4 key has to be unwrapped with the SM2 private key first, because content
        // decryption needs it.
        return SmUtil.decryptSm4(content, symmetricKey);
    }

    @Override
    public RequestParameterEncrypt encrypt(String content, String asymmetricPublicKey) throws Exception {
        // A fresh SM4 key is made on each call, so the wrapped key travels with the data in
        // symmetricEncrypt.
        String symmetricPrivateKey = SmUtil.generateKeySm4();
        String json = SmUtil.encryptSm4(content, symmetricPrivateKey);
        String symmetricEncrypt = SmUtil.encryptSm2(symmetricPrivateKey, asymmetricPublicKey);
        RequestParameterEncrypt encrypt = new RequestParameterEncrypt();
        encrypt.setData(json);
        encrypt.setSymmetricEncrypt(symmetricEncrypt);
        return encrypt;
    }
}
