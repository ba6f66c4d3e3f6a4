/*
 * Tests SmUtil's SM2 signatures and SM2 encryption against one key pair per test instance. It also
 * checks encryptPlusSm3 against an HMAC-SM3 computed separately through the Bouncy Castle
 * provider.
 */
package cn.galtanex.applet.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 国密工具：SM2 签名验签、SM2 加解密、SM3 加盐（HMAC）
 */
class SmUtilTest {

    /**
     * JUnit makes a new instance for each test method by default, so each test gets a fresh pair.
     */
    private final KeyPair pair = SmUtil.keyPairSm2();
    private final String publicKey = Base64.encodeBase64String(pair.getPublic().getEncoded());
    private final String privateKey = Base64.encodeBase64String(pair.getPrivate().getEncoded());

    @Test
    void sm2SignatureVerifiesWithThePublicKey() {
        String sign = SmUtil.signSm2("订单 No.42", privateKey);
        assertTrue(SmUtil.verifySm2("订单 No.42", sign, publicKey));
        // Changing one character of the signed text must fail verification.
        assertFalse(SmUtil.verifySm2("订单 No.43", sign, publicKey));
    }

    @Test
    void sm2DecryptReturnsThePlainTextAsEncrypted() {
        assertEquals("Key-ABC-def", SmUtil.decryptSm2(SmUtil.encryptSm2("Key-ABC-def", publicKey), privateKey));
    }

    @Test
    void plusSm3IsHmacKeyedWithTheSecret() throws Exception {
        // The expected value is computed by a separate HMAC, keyed with the secret's UTF-8 bytes
        // and hex-encoded in lower case. A match shows that the secret serves as the HMAC key.
        Mac mac = Mac.getInstance("HMACSM3", new BouncyCastleProvider());
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HMACSM3"));
        String expected = Hex.encodeHexString(mac.doFinal("a=1&b=2".getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, SmUtil.encryptPlusSm3("a=1&b=2", "secret"));
    }
}
