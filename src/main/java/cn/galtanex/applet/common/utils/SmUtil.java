/*
 * Wraps BouncyCastle for the SM2, SM3 and SM4 algorithms: SM2 signing, encryption and key pairs,
 * SM3 hashes and HMACs, and SM4 symmetric encryption. Keys and ciphertexts cross the API as Base64
 * strings, and hashes as hex. Loading the class registers a BC provider, which the SM4 methods
 * look up by name, while the SM2 code passes the BOUNCY instance directly. The private sm2 and
 * sm2Key helpers handle byte conversion and key parsing for the public SM2 methods.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.core.model.StandardSm2Engine;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于BouncyCastle的国密算法工具类
 */
public class SmUtil {

    private static final String EC = "EC";
    /**
     * Curve name handed to the EC key-pair generator in keyPairSm2.
     */
    private static final String STD_NAME = "sm2p256v1";
    public static final String ALGORITHM_SM4 = "SM4";
    private static final int DEFAULT_KEY_SIZE = 128;
    public static final String ALGORITHM_NAME_ECB_PADDING5 = "SM4/ECB/PKCS5Padding";
    public static final String ALGORITHM_NAME_ECB_PADDING7 = "SM4/ECB/PKCS7Padding";
    /**
     * Provider instance passed directly to the SM2 JCA lookups, so those calls do not depend on
     * global registration.
     */
    private static final BouncyCastleProvider BOUNCY = new BouncyCastleProvider();

    private static final Logger LOG = LoggerFactory.getLogger(SmUtil.class);

    static {
        // Registers a separate instance globally; the SM4 methods request the provider by the name
        // BC and would fail with NoSuchProviderException without this.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static void initProvider() {
        // 调用即触发静态块注册 BouncyCastle
    }

    /**
     * 签名
     */
    public static String signSm2(String plainText, String privateKey) {
        try {
            Signature signature = Signature.getInstance(GMObjectIdentifiers.sm2sign_with_sm3.toString(), BOUNCY);
            PrivateKey key = sm2Key(privateKey, false, true);
            signature.initSign(key);
            // Text is encoded with the platform default charset, so verifySm2 must run under the
            // same charset for non-ASCII text to verify.
            signature.update(plainText.getBytes());
            byte[] signed = signature.sign();
            return Base64.encodeBase64String(signed);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException
                | InvalidKeyException | SignatureException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 验签
     */
    public static boolean verifySm2(String plainText, String signature, String publicKey) {
        try {
            Signature sign = Signature.getInstance(GMObjectIdentifiers.sm2sign_with_sm3.toString(), BOUNCY);
            PublicKey pk = sm2Key(publicKey, true, true);
            sign.initVerify(pk);
            sign.update(plainText.getBytes());
            return sign.verify(Base64.decodeBase64(signature));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException
                | InvalidKeyException | SignatureException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            LOG.error("验签失败", e);
            return false;
        }
    }

    /**
     * sm2加密
     *
     * @param plainText 明文
     * @param publicKey 公钥 Base64编码
     */
    public static String encryptSm2(String plainText, String publicKey) {
        // Plaintext goes in as UTF-8 bytes; the ciphertext comes out in C1C3C2 order and is
        // returned Base64 encoded.
        byte[] encryptData = sm2(plainText, publicKey, true);
        return Base64.encodeBase64String(encryptData);
    }

    /**
     * sm2解密
     *
     * @param input         密文 Base64编码
     * @param privateKey    私钥 Base64编码
     * @return 明文
     */
    public static String decryptSm2(String input, String privateKey) {
        // The sm2 helper Base64-decodes the input before decrypting; the plaintext bytes are then
        // read with the platform default charset, not the UTF-8 used by encryptSm2.
        byte[] decryptData = sm2(input, privateKey, false);
        return new String(decryptData);
    }

    /**
     * 获取密钥对
     *
     * @return 密钥对
     */
    public static KeyPair keyPairSm2() {
        try {
            ECGenParameterSpec sm2Spec = new ECGenParameterSpec(STD_NAME);
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(EC, BOUNCY);
            SecureRandom random = new SecureRandom();
            kpg.initialize(sm2Spec, random);
            return kpg.generateKeyPair();
        } catch (Exception e) {
            LOG.error("generate sm2 key pair failed:{}", e.getMessage(), e);
        }
        // Any failure is only logged, so callers receive null and must check for it.
        return null;
    }

    /**
     * sm3加密+加盐
     *
     * @param params 加密参数
     * @param key 秘钥
     */
    public static String encryptPlusSm3(String params, String key) {
        byte[] srcData = params.getBytes(StandardCharsets.UTF_8);
        // Keyed SM3 HMAC over UTF-8 bytes; the 32-byte result becomes 64 lowercase hex characters.
        byte[] resultHash = hmac(key.getBytes(StandardCharsets.UTF_8), srcData);
        return Hex.encodeHexString(resultHash);
    }

    /**
     * sm3加密
     *
     * @param params 加密参数
     */
    public static String encryptSm3(String params) {
        byte[] srcData = params.getBytes(StandardCharsets.UTF_8);
        byte[] resultHash = sm3Hash(srcData);
        return Hex.encodeHexString(resultHash);
    }

    /**
     * sm3对比
     *
     * @param input 相比较的参数
     * @param encodedParams 原始加密数据
     * @return true 匹配成功
     */
    public static boolean matchesSm3(String input, String encodedParams) {
        try {
            byte[] srcData = input.getBytes(StandardCharsets.UTF_8);
            // A stored value that is not valid hex throws here and ends as false through the
            // catch, the same result as a mismatch.
            byte[] sm3Hash = Hex.decodeHex(encodedParams);
            byte[] newHash = sm3Hash(srcData);
            return Arrays.equals(newHash, sm3Hash);
        } catch (Exception e) {
            LOG.error("sm3对比失败 ", e);
            return false;
        }
    }

    // --------------------------------- SM4 加密/解密 ---------------------------------

    /**
     * SM4 加密 返回Base64字符串
     *
     * @param plainText 待加密的字符串
     * @param key       加密秘钥
     * @return 加密后的数据 Base64字符串
     */
    public static String encryptSm4(String plainText, String key) {
        try {
            // The string key is first reduced to 16 bytes by sm4Key, so any length is accepted,
            // and a hex key from generateKeySm4 is hashed too rather than used as raw key bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(sm4Key(key), ALGORITHM_SM4);
            // ECB with PKCS7 padding fills whole 16-byte blocks: a 5-byte UTF-8 input gives 16
            // bytes, which Base64 turns into 24 characters, and a 16-byte input gives 32 bytes.
            Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_ECB_PADDING7, "BC");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] cipherBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeBase64String(cipherBytes);
        } catch (Exception e) {
            LOG.error("SM4 加密错误", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * SM4 解密
     *
     * @param cipherString 待解密的字符串 Base64字符串
     * @param key          加密秘钥
     * @return 解密后的数据
     */
    public static byte[] decryptSm4(String cipherString, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(sm4Key(key), ALGORITHM_SM4);
            Cipher cipher = Cipher.getInstance(ALGORITHM_NAME_ECB_PADDING7, "BC");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // Returns raw bytes and leaves charset decoding to the caller; a wrong key typically
            // fails the padding check, which is rethrown as RuntimeException.
            return cipher.doFinal(Base64.decodeBase64(cipherString));
        } catch (Exception e) {
            LOG.error("SM4 解密错误", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 随机生成秘钥
     */
    public static String generateKeySm4() throws Exception {
        // Unlike the other SM4 methods, this passes checked exceptions to the caller; the result
        // is the 16 key bytes as 32 hex characters.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM_SM4, "BC");
        // 128 设置秘钥长度
        keyGenerator.init(DEFAULT_KEY_SIZE, new SecureRandom());
        return Hex.encodeHexString(keyGenerator.generateKey().getEncoded());
    }

    /**
     * Derives a fixed 16-byte SM4 key from any string: SHA-256 of its UTF-8 bytes gives 32 bytes,
     * and only the first 16 are kept, so equal strings always give equal keys.
     */
    private static byte[] sm4Key(String key) throws NoSuchAlgorithmException {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[] hash = sha256.digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = new byte[16];
        System.arraycopy(hash, 0, keyBytes, 0, 16);
        return keyBytes;
    }

    private static byte[] sm2(Object in, String key, boolean encrypt) {
        try {
            byte[] bs;
            // Byte arrays are used as given in either direction; any other input is turned into a
            // string first.
            if (in instanceof byte[] ins) {
                bs = ins;
            } else {
                String plainText = in.toString();
                // Encryption reads the string as UTF-8 plaintext, and decryption reads it as
                // Base64 ciphertext.
                bs = encrypt ? plainText.getBytes(StandardCharsets.UTF_8) : Base64.decodeBase64(plainText);
            }
            CipherParameters params;
            if (encrypt) {
                // Encryption needs the public key plus a random source, since SM2 encryption is
                // randomized; decryption uses the private key alone.
                CipherParameters cipherParameters = ECUtil.generatePublicKeyParameter(sm2Key(key, encrypt, false));
                params = new ParametersWithRandom(cipherParameters);
            } else {
                params = ECUtil.generatePrivateKeyParameter(sm2Key(key, encrypt, false));
            }
            // Uses SM3 as the digest and C1C3C2 component order; the decrypting side must use the
            // same order to read the ciphertext.
            StandardSm2Engine engine = new StandardSm2Engine(new SM3Digest(), SM2Engine.Mode.C1C3C2);
            engine.init(encrypt, params);
            return engine.processBlock(bs, 0, bs.length);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException
                | InvalidKeyException | InvalidCipherTextException e) {
            LOG.error("sm2 {} 加解密{}错误", in, encrypt, e);
            throw new RuntimeException(e);
        }
    }

    private static <T extends Key> T sm2Key(String key, boolean pub, boolean signature)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Key strings are Base64 of the encoded key: X.509 SubjectPublicKeyInfo for public keys
        // and PKCS#8 for private ones, matching getEncoded() of a keyPairSm2 pair once it is
        // Base64 encoded.
        byte[] keyBytes = Base64.decodeBase64(key);
        KeyFactory factory = KeyFactory.getInstance(EC, BOUNCY);
        Key result;
        if (pub) {
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
            result = factory.generatePublic(publicKeySpec);
        } else {
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(keyBytes);
            result = factory.generatePrivate(privateKeySpec);
        }
        return PojoUtil.cast(result);
    }

    private static byte[] sm3Hash(byte[] params) {
        SM3Digest digest = new SM3Digest();
        digest.update(params, 0, params.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    private static byte[] hmac(byte[] key, byte[] input) {
        KeyParameter keyParameter = new KeyParameter(key);
        SM3Digest digest = new SM3Digest();
        HMac mac = new HMac(digest);
        // The HMAC output is 32 bytes like the SM3 digest; keys longer than the 64-byte SM3 block
        // are hashed first, and shorter ones are padded.
        mac.init(keyParameter);
        mac.update(input, 0, input.length);
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);
        return result;
    }

}
