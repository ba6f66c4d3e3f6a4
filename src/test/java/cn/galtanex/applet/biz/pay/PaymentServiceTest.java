package cn.galtanex.applet.biz.pay;

import cn.dev33.satoken.context.SaHolder;
import cn.dev33.satoken.context.mock.SaRequestForMock;
import cn.dev33.satoken.context.mock.SaTokenContextMockUtil;
import cn.galtanex.applet.TestApplication;
import cn.galtanex.applet.biz.system.service.PaymentService;
import cn.galtanex.applet.biz.system.service.impl.DefaultFrameworkPayServiceImpl;
import cn.galtanex.applet.biz.system.vo.request.WebPaymentRequest;
import cn.galtanex.applet.biz.system.vo.request.WebRefundRequest;
import cn.galtanex.applet.biz.system.vo.response.OrderRefundResponse;
import cn.galtanex.applet.biz.system.vo.response.PaymentCallbackDetail;
import cn.galtanex.applet.biz.system.vo.response.RefundCallbackDetail;
import cn.galtanex.applet.common.config.SystemConfig;
import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.service.FrameworkAuthService;
import cn.galtanex.applet.common.service.FrameworkUserService;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.RedisUtil;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.annotation.Resource;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.TestPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 微信支付：经项目自己的 PayUtil 调用微信支付替身（stubs/start-wechatpay.sh；JVM 经 jdk.net.hosts.file、javax.net.ssl.trustStore 到达它）。
 * 订单一律未支付，只由测试自己对替身的调用置为已支付，替身答出微信会推送的通知，交给回调处理。
 */
@SpringBootTest(classes = TestApplication.class)
@TestPropertySource("classpath:vmt/test.properties")
class PaymentServiceTest {

    private static final String STAND_IN = "https://api.mch.weixin.qq.com/test/";

    @Resource
    private PaymentService paymentService;
    @Resource
    private AppValue appValue;
    @Resource
    private FrameworkAuthService authService;
    @Resource
    private FrameworkUserService userService;

    /** 商户私钥（app.wechat.private-key-path）与替身 */
    @BeforeAll
    static void merchantKeyAndStandIn() throws Exception {
        Path key = Path.of(System.getProperty("java.io.tmpdir"), "galtanex-wechat", "apiclient_key.pem");
        if (Files.notExists(key)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            byte[] der = generator.generateKeyPair().getPrivate().getEncoded();
            Files.createDirectories(key.getParent());
            Files.writeString(key, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                    + "\n-----END PRIVATE KEY-----\n");
        }
        assertEquals(0, new ProcessBuilder("bash", "stubs/start-wechatpay.sh").inheritIO().start().waitFor(), "stubs/start-wechatpay.sh");
    }

    @BeforeEach
    void currentConfig() {
        SystemConfig.APP = appValue;
    }

    @Test
    void orderCloseAndUnpaidRefund() throws Exception {
        String orderId = "ORD" + System.nanoTime();
        String prepayId = pay(signIn("oUpF8uMuAJO_M2pxb1Q9zNjWeS6o"), orderId, 100);
        JsonNode order = standIn("GET", "order/" + orderId);
        assertEquals(prepayId, order.get("prepay_id").asText());
        assertEquals("oUpF8uMuAJO_M2pxb1Q9zNjWeS6o", order.at("/payer/openid").asText());
        assertEquals(100, order.at("/amount/total").asInt());
        assertEquals("NOTPAY", order.get("trade_state").asText());

        // 未支付的订单不能退款
        CavException e = assertThrows(CavException.class, () -> paymentService.refund(refund(order.get("transaction_id").asText(), 100)));
        assertEquals("BIZ000100008", e.getCode());

        assertTrue(paymentService.closeOrder(orderId));
        assertEquals("CLOSED", standIn("GET", "order/" + orderId).get("trade_state").asText());
        assertFalse(paymentService.closeOrder("NO" + orderId));
    }

    @Test
    void paidOrderCallbacksAndRefund() throws Exception {
        String orderId = "ORD" + System.nanoTime();
        String payKey = String.format(DefaultFrameworkPayServiceImpl.PAY_RESULT, orderId);
        pay(signIn("oUpF8uMuAJO_M2pxb1Q9zNjWeS6o"), orderId, 100);

        JsonNode paid = standIn("POST", "pay/" + orderId);
        assertEquals("http://127.0.0.1:8080/pay/notify", paid.get("notify_url").asText());
        assertEquals("SUCCESS", paymentService.paymentCallback(callback(paid, paid.get("body").asText())).getCode());
        PaymentCallbackDetail detail = JsonUtil.toPojo(RedisUtil.getCacheObject(payKey), PaymentCallbackDetail.class);
        assertEquals("SUCCESS", detail.getTradeState());

        WebRefundRequest request = refund(detail.getTransactionId(), 60);
        OrderRefundResponse refund = paymentService.refund(request);
        assertEquals(orderId, refund.getOutTradeNo());
        assertNotNull(refund.getRefundId());
        JsonNode refunded = standIn("POST", "refund/" + request.getRefundNo());
        assertEquals("SUCCESS", paymentService.refundCallBack(callback(refunded, refunded.get("body").asText())).getCode());
        String refundKey = String.format(DefaultFrameworkPayServiceImpl.REFUND_RESULT, request.getRefundNo());
        assertEquals(refund.getRefundId(), JsonUtil.toPojo(RedisUtil.getCacheObject(refundKey), RefundCallbackDetail.class).getRefundId());

        // 改动过的通知验签失败，不交给业务
        RedisUtil.deleteObject(payKey);
        String tampered = paid.get("body").asText().replace("支付成功", "支付成功!");
        assertEquals("FAIL", paymentService.paymentCallback(callback(paid, tampered)).getCode());
        assertNull(RedisUtil.getCacheObject(payKey));
    }

    /** 经项目的登录服务登录（用户带 openId），返回 token */
    private String signIn(String openId) {
        return SaTokenContextMockUtil.setMockContext(() -> {
            String uid = UUID.randomUUID().toString();
            authService.login(uid);
            LoginUserVo user = new LoginUserVo();
            user.setId(uid);
            user.setOpenId(openId);
            userService.setUserInfo(uid, authService.token(), user);
            return authService.token();
        });
    }

    /** 带 token 的请求中下单 */
    private String pay(String token, String orderId, int fee) {
        return SaTokenContextMockUtil.setMockContext(() -> {
            ((SaRequestForMock) SaHolder.getRequest()).headerMap.put("satoken", token);
            WebPaymentRequest request = new WebPaymentRequest();
            request.setDescription("会员充值");
            request.setOrderId(orderId);
            request.setTotalFee(fee);
            return paymentService.payment(request);
        });
    }

    private static WebRefundRequest refund(String transactionId, int fee) {
        WebRefundRequest request = new WebRefundRequest();
        request.setTransactionId(transactionId);
        request.setRefundNo("RF" + System.nanoTime());
        request.setRefundDesc("商品已售完");
        request.setTotalFee(100);
        request.setRefundFee(fee);
        return request;
    }

    /** 仅测试用的替身接口 */
    private static JsonNode standIn(String method, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(STAND_IN + path)).method(method, HttpRequest.BodyPublishers.noBody()).build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return JsonUtil.toNode(response.body());
    }

    /** 替身答出的通知（头部与报文）作为回调请求 */
    private static MockHttpServletRequest callback(JsonNode notification, String body) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", URI.create(notification.get("notify_url").asText()).getPath());
        request.setContentType("application/json");
        request.setCharacterEncoding("UTF-8");
        request.setContent(body.getBytes(StandardCharsets.UTF_8));
        notification.get("headers").fields().forEachRemaining(h -> request.addHeader(h.getKey(), h.getValue().asText()));
        return request;
    }
}
