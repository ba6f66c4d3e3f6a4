package cn.galtanex.applet.biz.pay;

import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.biz.system.service.PaymentService;
import cn.galtanex.applet.biz.system.service.impl.DefaultFrameworkPayServiceImpl;
import cn.galtanex.applet.biz.system.vo.request.WebPaymentRequest;
import cn.galtanex.applet.biz.system.vo.request.WebRefundRequest;
import cn.galtanex.applet.biz.system.vo.response.OrderPaymentResponse;
import cn.galtanex.applet.biz.system.vo.response.OrderRefundResponse;
import cn.galtanex.applet.biz.system.vo.response.PaymentCallbackDetail;
import cn.galtanex.applet.common.config.SystemConfig;
import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.PayUtil;
import cn.galtanex.applet.common.utils.RedisUtil;
import cn.galtanex.applet.common.utils.UserUtil;

import jakarta.annotation.Resource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.TestPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;

/**
 * 微信支付：微信支付平台（证书下载地址固定在SDK中）在此无法访问，报文组装、解密与失败处理按代码执行
 */
@SpringBootTest(classes = TestApplication.class)
@TestPropertySource("classpath:vmt/test.properties")
class PaymentServiceTest {

    private static final String API_V3_KEY = "0123456789abcdef0123456789abcdef";

    @Resource
    private PaymentService paymentService;
    @Resource
    private AppValue appValue;

    /** 商户私钥：app.wechat.private-key-path */
    @BeforeAll
    static void merchantKey() throws Exception {
        Path key = Path.of(System.getProperty("java.io.tmpdir"), "galtanex-wechat", "apiclient_key.pem");
        if (Files.notExists(key)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            byte[] der = generator.generateKeyPair().getPrivate().getEncoded();
            Files.createDirectories(key.getParent());
            Files.writeString(key, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                    + "\n-----END PRIVATE KEY-----\n");
        }
    }

    @BeforeEach
    void currentConfig() {
        SystemConfig.APP = appValue;
    }

    @Test
    void paymentPostsOrderFromSettingsAndUserAndFailsWithoutPlatform() {
        LoginUserVo user = new LoginUserVo();
        user.setOpenId("oUpF8uMuAJO_M2pxb1Q9zNjWeS6o");
        WebPaymentRequest request = new WebPaymentRequest();
        request.setDescription("会员充值");
        request.setOrderId("ORD20261211001");
        request.setTotalFee(100);
        try (MockedStatic<UserUtil> users = mockStatic(UserUtil.class);
             MockedStatic<PayUtil> pay = mockStatic(PayUtil.class, CALLS_REAL_METHODS)) {
            users.when(UserUtil::user).thenReturn(user);
            CavException e = assertThrows(CavException.class, () -> paymentService.payment(request));
            assertEquals("BIZ000100007", e.getCode());
            ArgumentCaptor<Object> order = ArgumentCaptor.forClass(Object.class);
            pay.verify(() -> PayUtil.post(eq("https://api.mch.weixin.qq.com/v3/pay/transactions/jsapi"), order.capture(), eq(OrderPaymentResponse.class)));
            assertEquals(JsonUtil.toNode("{\"appid\":\"wx0000000000000001\",\"mchid\":\"1900000001\",\"description\":\"会员充值\","
                            + "\"out_trade_no\":\"ORD20261211001\",\"notify_url\":\"http://127.0.0.1:8080/pay/notify\","
                            + "\"amount\":{\"total\":100,\"currency\":\"CNY\"},\"payer\":{\"openid\":\"oUpF8uMuAJO_M2pxb1Q9zNjWeS6o\"}}"),
                    JsonUtil.toNode(JsonUtil.toJson(order.getValue())));
        }
    }

    @Test
    void closeAndRefundPostToConfiguredUrls() {
        WebRefundRequest refund = new WebRefundRequest();
        refund.setTransactionId("4200000001202612110000000001");
        refund.setRefundNo("RF20261211001");
        refund.setRefundDesc("商品已售完");
        refund.setTotalFee(100);
        refund.setRefundFee(50);
        try (MockedStatic<PayUtil> pay = mockStatic(PayUtil.class, CALLS_REAL_METHODS)) {
            assertFalse(paymentService.closeOrder("ORD20261211001"));
            ArgumentCaptor<Object> close = ArgumentCaptor.forClass(Object.class);
            pay.verify(() -> PayUtil.post(eq("https://api.mch.weixin.qq.com/v3/pay/transactions/out-trade-no/ORD20261211001/close"),
                    close.capture(), eq(String.class)));
            assertEquals("{\"mchid\":\"1900000001\"}", JsonUtil.toJson(close.getValue()));

            CavException e = assertThrows(CavException.class, () -> paymentService.refund(refund));
            assertEquals("BIZ000100008", e.getCode());
            ArgumentCaptor<Object> body = ArgumentCaptor.forClass(Object.class);
            pay.verify(() -> PayUtil.post(eq("https://api.mch.weixin.qq.com/v3/refund/domestic/refunds"), body.capture(), eq(OrderRefundResponse.class)));
            assertEquals(JsonUtil.toNode("{\"transaction_id\":\"4200000001202612110000000001\",\"out_refund_no\":\"RF20261211001\","
                            + "\"reason\":\"商品已售完\",\"notify_url\":\"http://127.0.0.1:8080/pay/refund-notify\",\"funds_account\":\"AVAILABLE\","
                            + "\"amount\":{\"refund\":50,\"total\":100,\"currency\":\"CNY\"}}"),
                    JsonUtil.toNode(JsonUtil.toJson(body.getValue())));
        }
    }

    @Test
    void callbacksDecryptResourceButFailSignatureWithoutTellingApplication() throws Exception {
        String payKey = String.format(DefaultFrameworkPayServiceImpl.PAY_RESULT, "ORD20261211002");
        String refundKey = String.format(DefaultFrameworkPayServiceImpl.REFUND_RESULT, "RF20261211002");
        RedisUtil.deleteObject(payKey);
        RedisUtil.deleteObject(refundKey);
        String transaction = "{\"appid\":\"wx0000000000000001\",\"mchid\":\"1900000001\",\"out_trade_no\":\"ORD20261211002\","
                + "\"transaction_id\":\"4200000001202612110000000002\",\"trade_state\":\"SUCCESS\",\"trade_state_desc\":\"支付成功\","
                + "\"success_time\":\"2026-12-11T12:00:00+08:00\",\"amount\":{\"total\":100,\"payer_total\":100,\"currency\":\"CNY\"}}";
        String body = notification("TRANSACTION.SUCCESS", "transaction", transaction);

        String decrypted = PayUtil.decryptOrder(body);
        assertEquals(transaction, decrypted);
        PaymentCallbackDetail detail = JsonUtil.toPojo(decrypted, PaymentCallbackDetail.class);
        assertEquals("ORD20261211002", detail.getOutTradeNo());
        assertEquals("SUCCESS", detail.getTradeState());

        // 无平台证书，验签失败：应答FAIL，不交给业务处理
        assertEquals("FAIL", paymentService.paymentCallback(callback(body)).getCode());
        assertNull(RedisUtil.getCacheObject(payKey));

        String refund = "{\"mchid\":\"1900000001\",\"out_trade_no\":\"ORD20261211002\",\"transaction_id\":\"4200000001202612110000000002\","
                + "\"out_refund_no\":\"RF20261211002\",\"refund_id\":\"50000000382019052709732678859\",\"refund_status\":\"SUCCESS\"}";
        assertEquals("FAIL", paymentService.refundCallBack(callback(notification("REFUND.SUCCESS", "refund", refund))).getCode());
        assertNull(RedisUtil.getCacheObject(refundKey));
    }

    /** 微信支付通知报文：resource 用 APIv3 密钥按 AEAD_AES_256_GCM 加密 */
    private static String notification(String event, String associated, String plain) throws Exception {
        String nonce = "fdasflkja484";
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(API_V3_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, nonce.getBytes(StandardCharsets.UTF_8)));
        cipher.updateAAD(associated.getBytes(StandardCharsets.UTF_8));
        String ciphertext = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        return "{\"id\":\"EV-2018022511223320873\",\"create_time\":\"2026-12-11T12:00:00+08:00\",\"resource_type\":\"encrypt-resource\","
                + "\"event_type\":\"" + event + "\",\"summary\":\"通知\",\"resource\":{\"original_type\":\"" + associated + "\","
                + "\"algorithm\":\"AEAD_AES_256_GCM\",\"ciphertext\":\"" + ciphertext + "\",\"associated_data\":\"" + associated
                + "\",\"nonce\":\"" + nonce + "\"}}";
    }

    private static MockHttpServletRequest callback(String body) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/pay/notify");
        request.setContentType("application/json");
        request.setCharacterEncoding("UTF-8");
        request.setContent(body.getBytes(StandardCharsets.UTF_8));
        request.addHeader("Wechatpay-Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        request.addHeader("Wechatpay-Nonce", "fdasflkja484");
        request.addHeader("Wechatpay-Signature", Base64.getEncoder().encodeToString(new byte[256]));
        request.addHeader("Wechatpay-Serial", "5157F09EFDC096DE15EBE81A47057A7232F1B8E1");
        return request;
    }
}
