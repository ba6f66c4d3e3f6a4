package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.core.model.RequestParameterEncrypt;
import cn.galtanex.applet.common.exception.CavException;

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
 * 加解密各种工具类
 *
 */
public class CypherUtil {
    /**
     * AES 加密方式
     */
    public final static String AES_ALGORITHM = "AES";
    /**
     * RSA 加密方式
     */
    public final static String RSA_ALGORITHM = "RSA";
    /**
     * AES 加密方式
     */
    private static final String PKCS7 = AES_ALGORITHM + "/CBC/PKCS7Padding";
    /**
     * One shared encoder serves every call to encoder and matches.
     */
    private static final BCryptPasswordEncoder ENCODER = new BCryptPasswordEncoder();

    private static final Logger log = LoggerFactory.getLogger(CypherUtil.class);

    private CypherUtil() {
    }

    /**
     * 接口签名类型
     *
     * @param sha2      true 使用兼容sha2算法，false 使用sha1算法
     * @param signature 校验签名
     * @param params    加签拼接参数
     * @return true和false
     */
    public static boolean signature(boolean sha2, String signature, String... params) {
        if (StringUtils.isBlank(signature)) {
            log.error("非法请求参数，签名参数为空 : {}", signature);
            return false;
        }
        // signMessage returns null when any param is empty, and equals(null) is false, so such
        // requests fail.
        String source = signMessage(sha2, params);
        return signature.equals(source);
    }

    /**
     * 接口签名类型
     *
     * @param sha2      true 使用兼容sha2算法，false 使用sha1算法
     * @param params    加签拼接参数
     * @return  签名字符串
     */
    public static String signMessage(boolean sha2, String... params) {
        // A null or empty element returns null instead of a signature.
        if (StringUtils.isAnyEmpty(params)) {
            log.error("非法请求参数，有部分参数为空 : {}", Arrays.toString(params));
            return null;
        }
        // Sorting makes the signature independent of argument order and reorders the caller's
        // array in place; e.g. "b","a","c" join to "abc" before hashing.
        Arrays.sort(params);
        String source = StringUtils.join(params);
        // The result is lowercase hex: 64 chars for SHA-256, 40 for SHA-1.
        source = sha2? DigestUtils.sha256Hex(source) : DigestUtils.sha1Hex(source);
        return source;
    }

    /**
     * 微信回调报文解密解密
     *
     * @param encryptedData 加密数据
     * @param sessionKey    秘钥
     * @param iv            解密矢量
     * @return 并且转换成 UTF-8
     */
    public static String wxDecrypt(String encryptedData, String sessionKey, String iv) {
        byte[] eds = Base64.decodeBase64(encryptedData);
        byte[] sks = Base64.decodeBase64(sessionKey);
        byte[] ivs = Base64.decodeBase64(iv);
        int base = 16;
        // AES keys must be 16, 24 or 32 bytes, so a key of another length is zero-padded up to the
        // next multiple of 16; e.g. 20 bytes become 32.
        boolean flag = sks.length % base != 0;
        if (flag) {
            int groups = sks.length / base + 1;
            byte[] temp = new byte[groups * base];
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(sks, 0, temp, 0, sks.length);
            sks = temp;
        }
        // The PKCS7Padding name must be supported by an installed provider, or this throws
        // CavException.
        byte[] original = doFinalAes(PKCS7, true, eds, sks, ivs);
        String json = "";
        // An empty result yields "" rather than null.
        if (ArrayUtils.isNotEmpty(original)) {
            json = new String(original, StandardCharsets.UTF_8);
        }
        return json;
    }

    /**
     * 密码加密
     *
     * @param rawPassword 明文密码
     * @return 加密字符串
     */
    public static String encoder(String rawPassword) {
        // Each call salts itself, so one password gives different strings; only matches can
        // compare them.
        return ENCODER.encode(rawPassword);
    }

    /**
     * 密码验证
     *
     * @param rawPassword     明文密码
     * @param encodedPassword 加密字符串
     * @return true或false
     */
    public static boolean matches(CharSequence rawPassword, String encodedPassword) {
        return ENCODER.matches(rawPassword, encodedPassword);
    }

    /**
     * md5 32位大写
     *
     * @param input 需要加密的字符串
     * @return md5 32大写的字符
     */
    public static String md5Upper(String input) {
        return md5(input).toUpperCase();
    }

    /**
     * md5 32位小写
     *
     * @param input 需要加密的字符串
     * @return md5 32小写的字符
     */
    public static String md5(String input) {
        // Blank input returns "" instead of a hash, and md5Upper passes that through unchanged.
        if (StringUtils.isBlank(input)) {
            return "";
        }
        return DigestUtils.md5Hex(input);
    }

    /**
     * 配置解密数据
     *
     * @param content       加密后的data
     * @param rsaPrivateKey 非对称私钥
     * @param aesKey        非对称加密后的对称私钥
     * @return 返回解密后的报文字节数组
     * @throws Exception 所有异常
     */
    public static byte[] decryptJson(String content, String rsaPrivateKey, String aesKey) throws Exception {
        // 解密 aes 私钥
        Key privateKey = rsaKey(rsaPrivateKey, false);
        // The RSA plaintext is the key text built by encrypt, i.e. its Base64 characters, and
        // those bytes are used directly as the AES key.
        byte[] aesKeyBytes = decrypt(RSA_ALGORITHM, privateKey, aesKey);
        SecretKey key = new SecretKeySpec(aesKeyBytes, AES_ALGORITHM);

        // 解密报文
        return decrypt(AES_ALGORITHM, key, content);
    }

    /**
     * 配置加密数据
     *
     * @param content 需要加密原数据
     * @param rsaPublicKey   请求 Whj-Pub-Key 公钥
     * @return 返回 RequestParameterEncrypt 内容
     */
    public static RequestParameterEncrypt encrypt(String content, String rsaPublicKey) throws Exception {
        String aesKey = getAesKey();
        // The AES key is the bytes of the Base64 text, not the decoded key: 16 random bytes give
        // 24 characters, so AES runs with a 24-byte key.
        String json = encrypt(AES_ALGORITHM, new SecretKeySpec(aesKey.getBytes(), AES_ALGORITHM), content);

        Key publicKey = rsaKey(rsaPublicKey, true);
        // Only the key text is RSA-encrypted; the payload is AES-encrypted, and both are returned
        // as Base64 strings.
        String encryptAesKey = encrypt(RSA_ALGORITHM, publicKey, aesKey);

        RequestParameterEncrypt encrypt = new RequestParameterEncrypt();
        encrypt.setData(json);
        encrypt.setSymmetricEncrypt(encryptAesKey);
        return encrypt;
    }

    /**
     * Base64 解码 获取 key
     *
     * @return 返回 key
     */
    public static Key rsaKey(String key, boolean isPublic) throws Exception {
        // Public keys are Base64 X.509 SubjectPublicKeyInfo, private keys Base64 PKCS#8.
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
     * Base64 解码 解密
     *
     * @param transformation 需要解密类型
     * @param key            公钥或私钥
     * @param input          需要解密数据
     * @return 返回转换后的报文 字节数组
     */
    public static byte[] decrypt(String transformation, Key key, String input) {
        byte[] params = Base64.decodeBase64(input);
        // Only the exact name "AES" takes the AES path; any other transformation goes to RSA.
        if (AES_ALGORITHM.equals(transformation)) {
            return doFinalAes(transformation, true, params, key);
        }
        return doFinalRsa(transformation, Cipher.DECRYPT_MODE, key, params);
    }

    /**
     * Base64 编码 加密
     *
     * @param transformation 需要加密类型
     * @param key            公钥或私钥
     * @param input          需要加密数据
     * @return 返回转换后的字符串
     */
    public static String encrypt(String transformation, Key key, String input) {
        // Plaintext bytes come from the platform charset; decrypt returns raw bytes, so the reader
        // must decode with the same charset.
        byte[] params = input.getBytes();
        byte[] encryptBytes;
        if (AES_ALGORITHM.equals(transformation)) {
            encryptBytes = doFinalAes(transformation, false, params, key);
        } else {
            encryptBytes = doFinalRsa(transformation, Cipher.ENCRYPT_MODE, key, params);
        }
        return Base64.encodeBase64String(encryptBytes);
    }

    /**
     * RSA 加密或解密
     * <p>
     * 如果数据长度超过单组上限则要分组处理
     *
     * @param transformation 需要加密或解密类型
     * @param opMode         加密或解密模式
     * @param key            公钥或私钥
     * @param input          需要加密或解密数据
     * @return 返回转换后的报文 字节数组
     */
    private static byte[] doFinalRsa(String transformation, int opMode, Key key, byte[] input) {
        // 用来切割密码
        int inputLen = input.length;
        int offSet = 0;
        int i = 0;
        // 最大分组，变化秘钥 1024 == 128， 2048 == 256
        int keyLength = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        // Encryption keeps 11 bytes for PKCS#1 v1.5 padding, so a 2048-bit key takes plaintext
        // chunks of at most 245; each ciphertext block is a full 256 bytes.
        int maxLength = Cipher.ENCRYPT_MODE == opMode ? keyLength - 11 : keyLength;

        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            //进行分组，然后解密或加密, 每组大小不能大于 maxLength
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(opMode, key);
            // Empty input skips the loop and yields an empty array. doFinal resets the cipher, so
            // one instance serves every chunk.
            while (inputLen - offSet > 0) {
                byte[] cache;
                if (inputLen - offSet > maxLength) {
                    cache = cipher.doFinal(input, offSet, maxLength);
                } else {
                    cache = cipher.doFinal(input, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // Offsets advance by whole chunks: 600 bytes at 245 give chunks of 245, 245 and
                // 110.
                offSet = i * maxLength;
            }
            //转换成字节数组
            return out.toByteArray();
        } catch (Exception e) {
            log.error("RSA 签名错误！", e);
            // Any cipher failure surfaces only as this error code; the cause is in the log.
            throw new CavException("BIZ000100031");
        }
    }

    /**
     * AES 加密或解密
     *
     * @param transformation 需要加密或解密类型
     * @param decrypt        为 true 表示解密, false 加密
     * @param input          需要加密或解密数据
     * @param aesPriKey      公钥或私钥
     * @return 返回 字节数组
     */
    public static byte[] doFinalAes(String transformation, boolean decrypt, byte[] input, Key aesPriKey) {
        return doFinalAes(transformation, decrypt, input, null, null, aesPriKey);
    }

    /**
     * AES 加密或解密
     *
     * @param transformation 需要加密或解密类型
     * @param decrypt        为 true 表示解密, false 加密
     * @param input          需要加密或解密数据
     * @param aesKey         密钥
     * @param ivKey          偏移量
     * @return 返回 字节数组
     */
    public static byte[] doFinalAes(String transformation, boolean decrypt, byte[] input, byte[] aesKey, byte[] ivKey) {
        return doFinalAes(transformation, decrypt, input, aesKey, ivKey, null);
    }

    /**
     * AES 加密或解密
     *
     * @param transformation 需要加密或解密类型
     * @param decrypt        为 true 表示解密, false 加密
     * @param input          需要加密或解密数据
     * @param aesKey         密钥
     * @param ivKey          偏移量
     * @param aesPriKey      公钥或私钥
     * @return 返回 字节数组
     */
    private static byte[] doFinalAes(String transformation, boolean decrypt, byte[] input, byte[] aesKey, byte[] ivKey, Key aesPriKey) {
        // Input and at least one key form are required; if both are given, the Key wins and aesKey
        // and ivKey are ignored.
        if (input == null || (aesKey == null && aesPriKey == null)) {
            throw new CavException("BIZ000100030");
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (aesPriKey != null) {
                // No IV is passed here, so the transformation must not need one, as with plain
                // "AES".
                cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, aesPriKey);
            } else {
                SecretKeySpec keySpec = new SecretKeySpec(aesKey, AES_ALGORITHM);
                // Without an IV, the first 16 bytes of the key serve as the IV.
                if (ivKey == null) {
                    ivKey = Arrays.copyOfRange(aesKey, 0, 16);
                }
                AlgorithmParameters params = AlgorithmParameters.getInstance(AES_ALGORITHM);
                params.init(new IvParameterSpec(ivKey));
                cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, keySpec, params);
            }
            return cipher.doFinal(input);
        } catch (Exception e) {
            log.error("AES 签名错误！", e);
            throw new CavException("BIZ000100029");
        }
    }

    /**
     * 获取 aes 秘钥
     *
     * @return 返回 aes 秘钥
     */
    private static String getAesKey() throws Exception {
        KeyGenerator kg = KeyGenerator.getInstance(AES_ALGORITHM);
        // 要生成多少位，只需要修改这里即可 128, 192 或 256
        kg.init(128);
        SecretKey key = kg.generateKey();
        return Base64.encodeBase64String(key.getEncoded());
    }

    /**
     * 获取秘钥对 key
     * @return 返回 key
     */
    public static KeyPair getKeyPair() throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(RSA_ALGORITHM);
        // 2048-bit pairs match the 256 and 245 byte chunk sizes in doFinalRsa.
        keyPairGenerator.initialize(2048);
        return keyPairGenerator.generateKeyPair();
    }
}
