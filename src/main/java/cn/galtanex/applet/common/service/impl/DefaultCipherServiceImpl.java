/*
 * CipherService that passes password hashing and matching, signature checks, and encryption and
 * decryption of request bodies straight to CypherUtil, adding no logic of its own. Each method is
 * a single delegating call, so the behavior lives entirely in CypherUtil.
 */
package cn.galtanex.applet.common.service.impl;

import cn.galtanex.applet.common.core.model.RequestParameterEncrypt;
import cn.galtanex.applet.common.service.CipherService;
import cn.galtanex.applet.common.utils.CypherUtil;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * 默认加密方式：BCrypt 密码、sha 签名、RSA + AES 报文加解密
 * 配置 app.sign.crypto-type=sm 时由 {@link CipherSmServiceImpl} 代替
 *
 */
@Service
@ConditionalOnSingleCandidate(CipherService.class)
public class DefaultCipherServiceImpl implements CipherService {

    @Override
    public String encoder(CharSequence plainText) {
        // toString is called on plainText, so a null argument throws NullPointerException here.
        return CypherUtil.encoder(plainText.toString());
    }

    @Override
    public boolean matches(CharSequence plainText, String encodedPassword) {
        // Unlike encoder, passes the CharSequence through without converting it.
        return CypherUtil.matches(plainText, encodedPassword);
    }

    @Override
    public boolean signature(boolean sha2, String signature, String... params) {
        // The sha2 flag and the params are forwarded in the caller's order; true or false comes
        // only from CypherUtil.
        return CypherUtil.signature(sha2, signature, params);
    }

    @Override
    public byte[] decryptJson(String content, String asymmetricPrivateKey, String symmetricEncrypt) throws Exception {
        // Decrypts content with the given private key and encrypted symmetric key; any exception
        // from CypherUtil reaches the caller unchanged.
        return CypherUtil.decryptJson(content, asymmetricPrivateKey, symmetricEncrypt);
    }

    @Override
    public RequestParameterEncrypt encrypt(String content, String asymmetricPublicKey) throws Exception {
        // Builds a RequestParameterEncrypt from content and the public key; exceptions propagate
        // as declared.
        return CypherUtil.encrypt(content, asymmetricPublicKey);
    }
}
