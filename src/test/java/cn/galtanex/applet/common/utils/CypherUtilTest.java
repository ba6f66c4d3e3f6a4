/*
 * Tests CypherUtil's interface signature and its RSA/AES message encryption. The signature is a
 * SHA-256 or SHA-1 hex digest over the parameters sorted as strings and joined. Encryption uses
 * the public key, and decryptJson takes the data, the private key and the wrapped symmetric key
 * from the result.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.core.model.RequestParameterEncrypt;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 接口签名：参数排序后拼接，sha256 或 sha1
 */
class CypherUtilTest {

    @Test
    void signatureOverSortedParams() {
        // Sorted as strings, "1700000000" comes before "abc" and "nonce" because digits order
        // before letters. So the digest input is in that order whatever the call order is.
        String sha256 = DigestUtils.sha256Hex("1700000000" + "abc" + "nonce");
        assertTrue(CypherUtil.signature(true, sha256, "nonce", "1700000000", "abc"));
        // The flag picks the digest: true means SHA-256, false means SHA-1, as the signMessage
        // check below confirms. So a SHA-256 value fails under false.
        assertFalse(CypherUtil.signature(false, sha256, "nonce", "1700000000", "abc"));

        String sha1 = DigestUtils.sha1Hex("1700000000" + "abc" + "nonce");
        assertEquals(sha1, CypherUtil.signMessage(false, "abc", "nonce", "1700000000"));
        assertTrue(CypherUtil.signature(false, sha1, "abc", "nonce", "1700000000"));
    }

    @Test
    void signatureRejectsBlankSignatureOrEmptyParam() {
        assertFalse(CypherUtil.signature(true, " ", "a", "b"));
        // An empty parameter makes signMessage return null, and signature then rejects even a
        // digest of the other parameters joined.
        assertNull(CypherUtil.signMessage(true, "a", "", "b"));
        assertFalse(CypherUtil.signature(true, DigestUtils.sha256Hex("ab"), "a", "", "b"));
    }

    @Test
    void rsaAesEncryptThenDecryptJson() throws Exception {
        encryptThenDecryptJson(CypherUtil.getKeyPair());
    }

    @Test
    void keyPairIs2048BitsAnd1024BitKeysStillDecrypt() throws Exception {
        // Generated pairs must have a 2048-bit modulus. Pairs of 1024 bits made with the same
        // algorithm must still round-trip.
        assertEquals(2048, ((RSAKey) CypherUtil.getKeyPair().getPublic()).getModulus().bitLength());
        KeyPairGenerator generator = KeyPairGenerator.getInstance(CypherUtil.RSA_ALGORITHM);
        generator.initialize(1024);
        encryptThenDecryptJson(generator.generateKeyPair());
    }

    private static void encryptThenDecryptJson(KeyPair pair) throws Exception {
        // The payload is over 300 characters, so the data exceeds what a single RSA block could
        // carry and must go through the symmetric key.
        String json = "{\"data\":\"longer than one rsa block " + "x".repeat(300) + "\"}";
        RequestParameterEncrypt encrypted = CypherUtil.encrypt(json, Base64.encodeBase64String(pair.getPublic().getEncoded()));
        byte[] plain = CypherUtil.decryptJson(encrypted.getData(), Base64.encodeBase64String(pair.getPrivate().getEncoded()),
                encrypted.getSymmetricEncrypt());
        assertArrayEquals(json.getBytes(StandardCharsets.UTF_8), plain);
    }
}
