/*
 * Tests CipherSmServiceImpl's SM2/SM4 message encryption, its SM3 parameter signature and its SM3
 * password encoding. Each test makes its own SM2 key pairs and passes keys as Base64 strings of
 * their encoded form, so no test depends on another.
 */
package cn.galtanex.applet.common.service.impl;

import cn.galtanex.applet.common.core.model.RequestParameterEncrypt;
import cn.galtanex.applet.common.utils.SmUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 国密报文加解密、签名、密码校验
 */
class CipherSmServiceImplTest {

    private final CipherSmServiceImpl service = new CipherSmServiceImpl();

    @Test
    void encryptThenDecryptJsonWithSm2Sm4() throws Exception {
        KeyPair pair = SmUtil.keyPairSm2();
        String publicKey = Base64.encodeBase64String(pair.getPublic().getEncoded());
        String privateKey = Base64.encodeBase64String(pair.getPrivate().getEncoded());
        String json = "{\"bizStatus\":\"01\",\"data\":\"中文 Data\"}";

        // The result carries the SM4-encrypted data and, in symmetricEncrypt, the SM4 key
        // encrypted for the SM2 public key. decryptJson needs both of them plus the matching
        // private key.
        RequestParameterEncrypt encrypted = service.encrypt(json, publicKey);
        assertNotEquals(json, encrypted.getData());

        byte[] plain = service.decryptJson(encrypted.getData(), privateKey, encrypted.getSymmetricEncrypt());
        assertArrayEquals(json.getBytes(StandardCharsets.UTF_8), plain);

        // 其他私钥不能解开 SM4 密钥
        String otherKey = Base64.encodeBase64String(SmUtil.keyPairSm2().getPrivate().getEncoded());
        // A private key from a different pair must fail to unwrap the SM4 key, and the test
        // expects a RuntimeException rather than garbled output.
        assertThrows(RuntimeException.class, () -> service.decryptJson(encrypted.getData(), otherKey, encrypted.getSymmetricEncrypt()));
    }

    @Test
    void signatureIsSm3OfSortedParams() {
        // The expected value is SM3 over the parameters sorted and then joined, so the call order
        // "c3", "a1", "b2" becomes "a1b2c3".
        String sign = SmUtil.encryptSm3("a1" + "b2" + "c3");
        assertTrue(service.signature(true, sign, "c3", "a1", "b2"));
        assertFalse(service.signature(true, sign, "c3", "a1", "b9"));
        // A blank signature, or any empty parameter in the next line, makes the check return
        // false.
        assertFalse(service.signature(true, "", "a1"));
        assertFalse(service.signature(true, sign, "a1", "", "c3"));
    }

    @Test
    void passwordMatchesItsSm3Encoding() {
        String encoded = service.encoder("Secret#1");
        assertTrue(service.matches("Secret#1", encoded));
        assertFalse(service.matches("secret#1", encoded));
        // An encoded value that is not hex must give false, not an exception.
        assertFalse(service.matches("Secret#1", "not-hex"));
    }
}
