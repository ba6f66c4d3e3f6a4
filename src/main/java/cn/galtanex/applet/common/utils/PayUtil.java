/*
 * Wraps the WeChat Pay v3 contrib library for the payment service. It lazily loads the merchant
 * private key from the configured file, builds a certificate verifier and a signing HTTP client
 * from it, posts JSON requests, checks callback signatures and decrypts callback resources with
 * the API v3 key. privateKeyInstance feeds both verifier and httpClient, and verifier feeds both
 * httpClient and signVerify, so a key that fails to load affects all of them. Settings come from
 * SystemConfig.APP's wechat section, and every post opens a new client that is closed when the
 * call ends.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.config.SystemConfig;
import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.properties.WechatValue;

import com.fasterxml.jackson.databind.JsonNode;
import com.wechat.pay.contrib.apache.httpclient.WechatPayHttpClientBuilder;
import com.wechat.pay.contrib.apache.httpclient.auth.PrivateKeySigner;
import com.wechat.pay.contrib.apache.httpclient.auth.Verifier;
import com.wechat.pay.contrib.apache.httpclient.auth.WechatPay2Credentials;
import com.wechat.pay.contrib.apache.httpclient.auth.WechatPay2Validator;
import com.wechat.pay.contrib.apache.httpclient.cert.CertificatesManager;
import com.wechat.pay.contrib.apache.httpclient.exception.ParseException;
import com.wechat.pay.contrib.apache.httpclient.exception.ValidationException;
import com.wechat.pay.contrib.apache.httpclient.notification.Notification;
import com.wechat.pay.contrib.apache.httpclient.notification.NotificationHandler;
import com.wechat.pay.contrib.apache.httpclient.notification.NotificationRequest;
import com.wechat.pay.contrib.apache.httpclient.util.AesUtil;
import com.wechat.pay.contrib.apache.httpclient.util.PemUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * 微信支付工具
 */
public class PayUtil {

    /**
     * Cached merchant private key; volatile so that a key assigned inside the lock is visible to
     * threads reading it outside the lock.
     */
    private static volatile PrivateKey PRIVATE_KEY;

    private PayUtil() {
    }

    private static final Logger log = LoggerFactory.getLogger(PayUtil.class);

    /**
     * 获取私钥证书
     *
     * @return 私钥证书
     */
    public static PrivateKey privateKeyInstance() {
        // Double-checked: the outer test skips locking once the key is loaded, and the inner test
        // stops a thread that waited on the lock from loading it a second time.
        if (PRIVATE_KEY == null) {
            synchronized (PayUtil.class) {
                if (PRIVATE_KEY == null) {
                    Resource resourcePrivateKey = new FileSystemResource(new File(SystemConfig.APP.getWechat().getPrivateKeyPath()));
                    try (InputStream is = resourcePrivateKey.getInputStream()) {
                        PRIVATE_KEY = PemUtil.loadPrivateKey(is);
                    } catch (Exception e) {
                        log.error("加载私钥证书失败！", e);
                    }
                }
            }
        }
        return PRIVATE_KEY;
    }

    /**
     * 获取Http请求客户端
     *
     * @return httpClient
     */
    public static CloseableHttpClient httpClient() {
        WechatValue wechat = SystemConfig.APP.getWechat();
        CloseableHttpClient client = null;
        try {
            PrivateKey privateKey = PayUtil.privateKeyInstance();
            String mchId = wechat.getMchId();
            String mchSerialNo = wechat.getMchSerialNo();
            Verifier verifier = verifier(wechat);
            // The builder signs outgoing requests with the merchant id, serial number and key, and
            // the validator checks WeChat's response signatures through the verifier.
            client = WechatPayHttpClientBuilder.create()
                    .withMerchant(mchId, mchSerialNo, privateKey)
                    .withValidator(new WechatPay2Validator(verifier))
                    .build();
        } catch (Exception e) {
            // Any failure is logged and the method returns null.
            log.error("加载小程序支付证书失败！", e);
            e.printStackTrace();
        }
        return client;
    }

    /**
     * 验证签名
     *
     * @param request 请求
     * @param body    请求体
     * @return 验签
     * @throws ValidationException 校验异常
     * @throws ParseException      解析异常
     */
    public static boolean signVerify(HttpServletRequest request, String body) throws ValidationException, ParseException {
        // These four headers plus the body make up the signed notification message.
        String timestamp = request.getHeader("Wechatpay-Timestamp"); // 应答时间戳
        String nonce = request.getHeader("Wechatpay-Nonce"); // 应答随机串
        String signature = request.getHeader("Wechatpay-Signature"); // 应答签名，Base64编码
        String serial = request.getHeader("Wechatpay-Serial"); // 平台证书序列号
        log.info("支付回调参数，{}, {}, {}, {}", timestamp, nonce, signature, serial);
        WechatValue wechat = SystemConfig.APP.getWechat();
        NotificationRequest notificationRequest = new NotificationRequest.Builder().withSerialNumber(serial)
                .withNonce(nonce)
                .withTimestamp(timestamp)
                .withSignature(signature)
                .withBody(body)
                .build();
        Verifier verifier = verifier(wechat);
        // The handler takes the verifier and the API v3 key; parse checks the signature, and its
        // ValidationException or ParseException propagates to the callers, whose catch blocks turn
        // it into a FAIL response.
        NotificationHandler handler = new NotificationHandler(verifier, wechat.getApiV3Key().getBytes(StandardCharsets.UTF_8));
        Notification notification = handler.parse(notificationRequest);
        return notification != null;
    }

    /**
     * 从小程序配置中获取证书验证器
     *
     * @param wechat 配置
     * @return 证书校验器
     */
    private static Verifier verifier(WechatValue wechat) {
        // A shared manager; the merchant is registered with its signing credentials and API v3 key
        // on each call, then the verifier for that merchant id is returned.
        CertificatesManager certificates = CertificatesManager.getInstance();
        PrivateKey privateKey = privateKeyInstance();
        String mchId = wechat.getMchId();
        try {
            certificates.putMerchant(mchId,
                    new WechatPay2Credentials(mchId, new PrivateKeySigner(wechat.getMchSerialNo(), privateKey)),
                    wechat.getApiV3Key().getBytes(StandardCharsets.UTF_8));
            return certificates.getVerifier(mchId);
        }catch (Exception e) {
            log.error("获取证书验证器失败！", e);
            // Wrapped in an unchecked exception: httpClient catches it and returns null, while
            // signVerify lets it reach its caller.
            throw new RuntimeException("获取证书验证器失败！");
        }
    }

    /**
     * 微信支付请求
     *
     * @param url    地址
     * @param params 参数
     * @param clazz  返回类型
     * @param <T>    返回对象类型
     * @return 返回对象
     */
    public static <T> T post(String url, Object params, Class<T> clazz) {
        HttpPost post = new HttpPost(url);
        post.setHeader("Accept", "application/json");
        post.setHeader("Content-Type", "application/json; charset=utf-8");
        String json = JsonUtil.toJson(params);
        // When the parameters give no JSON, nothing is sent and null is returned.
        if (json == null) {
            return null;
        }
        String result = null;
        post.setEntity(new StringEntity(json, StandardCharsets.UTF_8));
        try (CloseableHttpClient client = httpClient();
             CloseableHttpResponse response = client.execute(post)) {
            // Status mapping: 200 returns the response body, 204 becomes "{}" so callers such as
            // closeOrder can detect it, and any other status throws BIZ000100010, which the catch
            // below logs, leaving result null.
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                result = EntityUtils.toString(response.getEntity());
            } else if (code == 204) {
                result = "{}";
            } else {
                throw new CavException("BIZ000100010");
            }
        } catch (Exception e) {
            // Any error in this block, including a null client or a network failure, is logged and
            // leaves result null.
            log.error("微信支付请求失败！", e);
        }
        // String targets skip JSON mapping and get the raw text cast to T; other targets are
        // deserialized from the JSON text.
        if (clazz == String.class) {
            return PojoUtil.cast(result);
        } else {
            return JsonUtil.toPojo(result, clazz);
        }
    }

    /**
     * 解密微信报文
     *
     * @param body 回调请求体
     * @return 解密后字符串
     */
    public static String decryptOrder(String body) {
        WechatValue wechat = SystemConfig.APP.getWechat();
        try {
            AesUtil aesUtil = new AesUtil(wechat.getApiV3Key().getBytes(StandardCharsets.UTF_8));
            JsonNode node = JsonUtil.toNode(body);
            // The notification JSON holds an encrypted resource object whose ciphertext,
            // associated_data and nonce fields feed AES decryption keyed by the API v3 key.
            JsonNode resource = node.get("resource");
            String ciphertext = resource.get("ciphertext").textValue();
            String associatedData = resource.get("associated_data").textValue();
            String nonce = resource.get("nonce").textValue();
            return aesUtil.decryptToString(associatedData.getBytes(StandardCharsets.UTF_8),
                    nonce.getBytes(StandardCharsets.UTF_8), ciphertext);
        } catch (Exception e) {
            // Any failure, including a missing resource field, prints the stack trace and returns
            // an empty string, so callers get no exception from this method.
            e.printStackTrace();
            return "";
        }
    }
}
