/*
 * Static crypto helpers: SHA request signing and checking, BCrypt password hashing, MD5 digests,
 * and AES/CBC decryption of WeChat open data. They also provide a hybrid scheme in which content
 * is AES-encrypted under a fresh per-call key, and that key is RSA-encrypted. The public encrypt
 * and decrypt methods handle Base64 text and route by transformation name, either to doFinalAes or
 * to doFinalRsa, which splits input into RSA-sized blocks. Cipher failures inside both workers are
 * logged and rethrown as AppException codes.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.core.model.RequestParameterEncrypt;
import cn.galtanex.applet.common.exception.AppException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * 密码加密
 *
 */
public class CypherUtil {

    /**
     * This constant doubles as the transformation tag: only this exact string sends encrypt and
     * decrypt down the AES path, and any other name is treated as RSA.
     */
    public static final String AES_ALGORITHM = "AES";
    public static final String RSA_ALGORITHM = "RSA";

    /**
     * Used only by wxDecrypt. If the JCE provider in use does not accept this padding name,
     * doFinalAes fails with BIZ000100029.
     */
    private static final String PKCS7 = "AES/CBC/PKCS7Padding";
    /**
     * A single BCrypt encoder is shared. Each encode salts afresh, so the same password yields
     * different hashes and checks must go through matches.
     */
    private static final BCryptPasswordEncoder ENCODER = new BCryptPasswordEncoder();
    private static final Logger log = LoggerFactory.getLogger(CypherUtil.class);

    private CypherUtil() {
    }

    /**
     * 验签
     *
     * @param sha2        是否sha256，否则sha1
     * @param signature   签名
     * @param params      参与签名的参数
     * @return true 通过
     */
    public static boolean signature(boolean sha2, String signature, String... params) {
        // A blank signature fails at once, without hashing.
        if (StringUtils.isBlank(signature)) {
            log.error("非法请求参数，签名参数为空 : {}", signature);
            return false;
        }
        String source = signMessage(sha2, params);
        // The comparison is case-sensitive against the lower-case hex digest. A null from
        // signMessage also yields false.
        return signature.equals(source);
    }

    /**
     * 签名
     *
     * @param sha2        是否sha256，否则sha1
     * @param params      参与签名的参数
     * @return 签名
     */
    public static String signMessage(boolean sha2, String... params) {
        // Any null or empty parameter aborts signing with null, which signature then treats as a
        // mismatch.
        if (StringUtils.isAnyEmpty(params)) {
            log.error("非法请求参数，有部分参数为空 : {}", Arrays.toString(params));
            return null;
        }
        // Sorting makes the signature independent of argument order but reorders the caller's
        // array in place. For example, b, c, a sorts to a, b, c, is joined with no separator into
        // abc, and that text is hashed to lower-case hex.
        Arrays.sort(params);
        String source = StringUtils.join(params);
        source = sha2 ? DigestUtils.sha256Hex(source) : DigestUtils.sha1Hex(source);
        return source;
    }

    /**
     * 获取微信开放数据
     *
     * @param encryptedData 微信加密数据
     * @param sessionKey    session
     * @param iv            iv
     * @return json格式数据
     */
    public static String wxDecrypt(String encryptedData, String sessionKey, String iv) {
        // All three inputs arrive Base64-encoded.
        byte[] eds = Base64.decodeBase64(encryptedData);
        byte[] sks = Base64.decodeBase64(sessionKey);
        byte[] ivs = Base64.decodeBase64(iv);
        int base = 16;
        // The session key is right-padded with zero bytes to the next multiple of 16. A 20-byte
        // key gives groups 2 and a 32-byte key, while a 16-byte key is used as is.
        boolean flag = sks.length % base != 0;
        if (flag) {
            int groups = sks.length / base + 1;
            byte[] temp = new byte[groups * base];
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(sks, 0, temp, 0, sks.length);
            sks = temp;
        }
        // Decrypts with AES/CBC using the supplied IV. On failure this throws AppException
        // BIZ000100029 rather than returning.
        byte[] original = doFinalAes(PKCS7, true, eds, sks, ivs);
        // An empty decryption result gives an empty string, not null.
        String json = "";
        if (ArrayUtils.isNotEmpty(original)) {
            json = new String(original, StandardCharsets.UTF_8);
        }
        return json;
    }

    /**
     * 加密
     *
     * @param rawPassword 密码
     * @return 加密后的密码
     */
    public static String encoder(String rawPassword) {
        return ENCODER.encode(rawPassword);
    }

    /**
     * 校验密码
     *
     * @param rawPassword     原密码校验
     * @param encodedPassword 加密后的密码
     * @return true 通过
     */
    public static boolean matches(CharSequence rawPassword, String encodedPassword) {
        // BCrypt reads the salt and cost back out of encodedPassword.
        return ENCODER.matches(rawPassword, encodedPassword);
    }

    /**
     * md5并且转换大写
     *
     * @param input 字符串
     * @return 加密后的字符串
     */
    public static String md5Upper(String input) {
        return md5(input).toUpperCase();
    }

    public static String md5(String input) {
        // Null or blank input returns an empty string without hashing, so md5Upper returns empty
        // there too.
        if (StringUtils.isBlank(input)) {
            return "";
        }
        return DigestUtils.md5Hex(input);
    }

    /**
     * 解密json
     *
     * @param content       内容
     * @param rsaPrivateKey 密钥
     * @param aesKey        对称密钥
     * @return 解密后的数组
     */
    public static byte[] decryptJson(String content, String rsaPrivateKey, String aesKey) throws Exception {
        // Reverses encrypt(content, rsaPublicKey). The RSA private key first recovers the AES key
        // bytes from aesKey, then those bytes decrypt the Base64 content. The recovered bytes are
        // used directly as the key, so they must have a valid AES key length.
        Key privateKey = rsaKey(rsaPrivateKey, false);
        byte[] aesKeyBytes = decrypt(RSA_ALGORITHM, privateKey, aesKey);
        SecretKey key = new SecretKeySpec(aesKeyBytes, AES_ALGORITHM);
        return decrypt(AES_ALGORITHM, key, content);
    }

    /**
     * 加密request请求内容
     *
     * @param content      需要加密的数据
     * @param rsaPublicKey 公钥
     * @return 加密后的数据
     */
    public static RequestParameterEncrypt encrypt(String content, String rsaPublicKey) throws Exception {
        // A new key is made on every call. The AES key used is the bytes of its Base64 text, not
        // the 16 generated bytes, so the 24 characters give a 24-byte key.
        String aesKey = getAesKey();
        String json = encrypt(AES_ALGORITHM, new SecretKeySpec(aesKey.getBytes(), AES_ALGORITHM), content);
        Key publicKey = rsaKey(rsaPublicKey, true);
        // The same Base64 text is RSA-encrypted, so decryptJson recovers exactly those 24 bytes
        // and can use them as the key.
        String encryptAesKey = encrypt(RSA_ALGORITHM, publicKey, aesKey);
        RequestParameterEncrypt encrypt = new RequestParameterEncrypt();
        encrypt.setData(json);
        encrypt.setSymmetricEncrypt(encryptAesKey);
        return encrypt;
    }

    /**
     * 转换秘钥
     *
     * @param key      秘钥字符串
     * @param isPublic 是否公钥
     * @return key
     */
    public static Key rsaKey(String key, boolean isPublic) throws Exception {
        // Expects Base64 of an X.509 SubjectPublicKeyInfo for public keys and of a PKCS#8
        // structure for private keys. A mismatched format makes the KeyFactory throw.
        byte[] bytes = Base64.decodeBase64(key);
        KeyFactory factory = KeyFactory.getInstance(RSA_ALGORITHM);
        Key rsaKey;
        if (isPublic) {
            rsaKey = factory.generatePublic(new X509EncodedKeySpec(bytes));
        } else {
            rsaKey = factory.generatePrivate(new PKCS8EncodedKeySpec(bytes));
        }
        return rsaKey;
    }

    /**
     * 解密
     * AES：对称密钥
     * RSA：公私钥
     *
     * @param transformation 签名算法
     * @param key            Key对象
     * @param input          待解密内容
     * @return 解密数据
     */
    public static byte[] decrypt(String transformation, Key key, String input) {
        // The AES branch uses the Key-object overload, so no IV is supplied and the provider's
        // default for plain AES applies. Any other name reaches doFinalRsa, which casts the key to
        // RSAKey.
        byte[] params = Base64.decodeBase64(input);
        if (AES_ALGORITHM.equals(transformation)) {
            return doFinalAes(transformation, true, params, key);
        }
        return doFinalRsa(transformation, Cipher.DECRYPT_MODE, key, params);
    }

    /**
     * 加密
     * AES：对称密钥
     * RSA：公私钥
     *
     * @param transformation 签名算法
     * @param key            Key对象
     * @param input          待加密内容
     * @return 加密后的数据
     */
    public static String encrypt(String transformation, Key key, String input) {
        // Text becomes bytes in the platform default charset, while decrypt hands back raw bytes
        // for the caller to decode.
        byte[] params = input.getBytes();
        byte[] encryptBytes;
        if (AES_ALGORITHM.equals(transformation)) {
            encryptBytes = doFinalAes(transformation, false, params, key);
        } else {
            encryptBytes = doFinalRsa(transformation, Cipher.ENCRYPT_MODE, key, params);
        }
        return Base64.encodeBase64String(encryptBytes);
    }

    private static byte[] doFinalRsa(String transformation, int opMode, Key key, byte[] input) {
        int inputLen = input.length;
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // This is the modulus length in bytes; a 2048-bit key gives 256. Encryption keeps 11 bytes
        // per block for PKCS#1 v1.5 padding, so plaintext goes in as 245-byte pieces while
        // ciphertext is read in 256-byte blocks.
        int keyLength = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        int maxLength = Cipher.ENCRYPT_MODE == opMode ? keyLength - 11 : keyLength;
        //对数据分段加密
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(opMode, key);
            // Each block gets its own doFinal, and the outputs are concatenated. For example, 500
            // bytes encrypted under a 2048-bit key go in as 245, 245 and 10 bytes and come out as
            // three 256-byte blocks, 768 bytes in all.
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > maxLength) {
                    cache = cipher.doFinal(input, offSet, maxLength);
                } else {
                    cache = cipher.doFinal(input, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block count rather than accumulated.
                offSet = i * maxLength;
            }
            return out.toByteArray();
        } catch (Exception e) {
            log.error("RSA 签名错误！", e);
            throw new AppException("BIZ000100031");
        }
    }

    /**
     * AES 加密、解密
     *
     * @param transformation 加密解密工具类
     * @param decrypt        true 表示解密
     * @param input          需要加密或者解密的原字符串
     * @param aesKey         AES加密的密钥
     * @return 返回字节数组
     */
    public static byte[] doFinalAes(String transformation, boolean decrypt, byte[] input, Key aesKey) {
        // Key-object form: no IV is passed, so the cipher is initialised with the key alone.
        return doFinalAes(transformation, decrypt, input, null, null, aesKey);
    }

    /**
     * AES 加密、解密
     *
     * @param transformation 加密解密工具类
     * @param decrypt        true 表示解密
     * @param input          需要加密或者解密的原字符串
     * @param aesKey         AES加密的密钥
     * @param ivKey          ivKey的值加密解密的密钥
     * @return 返回字节数组
     */
    public static byte[] doFinalAes(String transformation, boolean decrypt, byte[] input, byte[] aesKey, byte[] ivKey) {
        // Raw-key form: ivKey may be null, and then the IV is taken from the key bytes.
        return doFinalAes(transformation, decrypt, input, aesKey, ivKey, null);
    }

    /**
     * AES 加密、解密
     *
     * @param transformation 加密解密工具类
     * @param decrypt        true 表示解密，否则加密
     * @param input          需要加密或者解密的原字符串
     * @param aesKey         AES加密的密钥
     * @param ivKey          ivKey的值 加密解密的密钥
     * @param aesPriKey      加密解密的对象
     * @return 返回字节数组
     */
    private static byte[] doFinalAes(String transformation, boolean decrypt, byte[] input, byte[] aesKey, byte[] ivKey, Key aesPriKey) {
        // Input is required, together with either raw key bytes or a Key object. Otherwise
        // AppException BIZ000100030 is thrown before any cipher work.
        boolean flag = input == null || (aesKey == null && aesPriKey == null);
        if (flag) {
            throw new AppException("BIZ000100030");
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // A Key object wins when given; the raw key and IV are then ignored.
            if (aesPriKey != null) {
                cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, aesPriKey);
            } else {
                SecretKeySpec keySpec = new SecretKeySpec(aesKey, AES_ALGORITHM);
                if (ivKey == null) {
                    // With no IV, the first 16 key bytes serve as the IV. A key shorter than 16
                    // bytes is zero-filled to 16 by copyOfRange.
                    ivKey = Arrays.copyOfRange(aesKey, 0, 16);
                }
                AlgorithmParameters params = AlgorithmParameters.getInstance(AES_ALGORITHM);
                params.init(new IvParameterSpec(ivKey));
                cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, keySpec, params);
            }
            // This is a single-shot operation. Any exception in this block becomes AppException
            // BIZ000100029.
            return cipher.doFinal(input);
        } catch (Exception e) {
            log.error("AES 签名错误！", e);
            throw new AppException("BIZ000100029");
        }
    }

    /**
     * Returns a random 128-bit AES key as Base64 text, 24 characters long.
     */
    private static String getAesKey() throws Exception {
        // 实例化AES算法
        KeyGenerator kg = KeyGenerator.getInstance(AES_ALGORITHM);
        // 初始化密钥生成器
        kg.init(128);
        // 生成密钥
        SecretKey key = kg.generateKey();
        return Base64.encodeBase64String(key.getEncoded());
    }

    /**
     * 生成秘钥对
     *
     * @return keyPair
     * @throws Exception ex
     */
    public static KeyPair getKeyPair() throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(RSA_ALGORITHM);
        // 2048-bit keys make doFinalRsa work in 245-byte plaintext blocks and 256-byte ciphertext
        // blocks.
        keyPairGenerator.initialize(2048);
        return keyPairGenerator.generateKeyPair();
    }
}
