/*
 * Connects web requests to the WeChat Pay v3 API. Payment and refund build request bodies from
 * configuration plus caller input and send them through PayUtil.post, while closeOrder posts to a
 * per-order URL. The two callback methods read the raw request body, check its signature, decrypt
 * the resource, map it to a detail object and hand it to FrameworkPayService. They always return a
 * response whose code starts as FAIL and becomes SUCCESS only when every step completes. The
 * wechat settings are fetched from AppValue on each call.
 */
package cn.galtanex.applet.biz.system.service.impl;

import cn.galtanex.applet.biz.system.service.FrameworkPayService;
import cn.galtanex.applet.biz.system.service.PaymentService;
import cn.galtanex.applet.biz.system.vo.request.OrderPaymentAmount;
import cn.galtanex.applet.biz.system.vo.request.OrderPaymentCloseRequest;
import cn.galtanex.applet.biz.system.vo.request.OrderPaymentPayer;
import cn.galtanex.applet.biz.system.vo.request.OrderPaymentRequest;
import cn.galtanex.applet.biz.system.vo.request.OrderRefundAmount;
import cn.galtanex.applet.biz.system.vo.request.OrderRefundRequest;
import cn.galtanex.applet.biz.system.vo.request.WebPaymentRequest;
import cn.galtanex.applet.biz.system.vo.request.WebRefundRequest;
import cn.galtanex.applet.biz.system.vo.response.OrderPaymentResponse;
import cn.galtanex.applet.biz.system.vo.response.OrderRefundResponse;
import cn.galtanex.applet.biz.system.vo.response.PaymentCallbackDetail;
import cn.galtanex.applet.biz.system.vo.response.PaymentCallbackResponse;
import cn.galtanex.applet.biz.system.vo.response.RefundCallbackDetail;
import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.properties.AppValue;
import cn.galtanex.applet.common.properties.WechatValue;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.PayUtil;
import cn.galtanex.applet.common.utils.UserUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedReader;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PaymentServiceImpl implements PaymentService {
    /**
     * Source of the wechat settings (app id, merchant id, notify and endpoint URLs), read again in
     * each method.
     */
    @Resource
    private AppValue appValue;
    /**
     * Business-side handler that receives decoded payment and refund results; this class only
     * checks, decrypts and forwards them.
     */
    @Resource
    private FrameworkPayService payService;

    private final Logger log = LoggerFactory.getLogger(PaymentServiceImpl.class);

    /**
     * 微信支付
     *
     * @param param 请求参数
     * @return 预支付交易会话标识
     */
    @Override
    public String payment(WebPaymentRequest param) {
        // The payer's openId is taken from the current logged-in user returned by UserUtil.
        LoginUserVo user = UserUtil.user();
        WechatValue wechat = appValue.getWechat();
        OrderPaymentRequest payRequest = generatePayRequest(param, user.getOpenId());
        OrderPaymentResponse result = PayUtil.post(wechat.getUnifiedOrderUrl(), payRequest, OrderPaymentResponse.class);
        // A null result from PayUtil.post or an empty prepay id both end in the BIZ000100007
        // exception.
        if (result != null && !StringUtils.isEmpty(result.getPrepayId())) {
            return result.getPrepayId();
        }
        throw new CavException("BIZ000100007");
    }

    /**
     * 关闭微信支付订单
     *
     * @param outTradeNo 商户系统内部订单号
     * @return 是否成功
     */
    @Override
    public boolean closeOrder(String outTradeNo) {
        WechatValue wechat = appValue.getWechat();
        OrderPaymentCloseRequest request = new OrderPaymentCloseRequest();
        request.setMchId(wechat.getMchId());
        // The order number is substituted into the configured close URL template with
        // String.format, and the body carries only the merchant id.
        String url = String.format(wechat.getCloseUrl(), outTradeNo);
        String result = PayUtil.post(url, request, String.class);
        // PayUtil.post maps an HTTP 204 to the string "{}", so true here means the close call
        // answered 204 (or 200 with a body of exactly "{}"); any error gives null and therefore
        // false.
        return Strings.CS.equals("{}", result);
    }

    /**
     * 支付回调
     *
     * @param request 回调报文描述
     * @return 处理结果
     */
    @Override
    public PaymentCallbackResponse paymentCallback(HttpServletRequest request) {
        log.info("支付回调..................");
        // Starts as FAIL so that any exception below leaves a failure code, with the exception
        // message copied into the response.
        PaymentCallbackResponse response = new PaymentCallbackResponse();
        response.setCode("FAIL");
        // Read before the try; a read failure is logged inside body() and yields whatever was
        // read, possibly an empty string.
        String body = body(request);
        try {
            log.info("支付回调报文信息：{}", body);
            // 验签
            boolean verified = PayUtil.signVerify(request, body);
            if (!verified) {
                throw new RuntimeException("支付校验失败！");
            }
            // 解密
            String json = PayUtil.decryptOrder(body);
            log.info("回调后的解密消息，{}", json);
            // The decrypted JSON is mapped onto PaymentCallbackDetail; a null result is turned
            // into an exception so the response stays FAIL.
            PaymentCallbackDetail detail = JsonUtil.toPojo(json, PaymentCallbackDetail.class);
            if (detail == null) {
                throw new RuntimeException("解析支付参数失败！");
            }
            // Only trade state "SUCCESS" counts as paid; any other state, including null, is
            // passed as false together with the full detail.
            payService.paymentCallback(detail.getOutTradeNo(), "SUCCESS".equals(detail.getTradeState()), detail);
            // SUCCESS is set only after the business handler returns without throwing.
            response.setCode("SUCCESS");
            response.setMessage("成功！");
        } catch (Exception e) {
            log.error("支付回调 处理回调发生异常！", e);
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 微信退款
     *
     * @param params 请求参数
     * @return 退款描述
     */
    @Override
    public OrderRefundResponse refund(WebRefundRequest params) {
        WechatValue wechat = appValue.getWechat();
        OrderRefundRequest request = new OrderRefundRequest();
        request.setTransactionId(params.getTransactionId());
        request.setOutRefundNo(params.getRefundNo());
        // Refunds are drawn from the available funds account, and the configured refund callback
        // URL is where the refund result notification goes.
        request.setFundsAccount("AVAILABLE");
        request.setNotifyUrl(wechat.getRefundCallbackUrl());
        request.setReason(params.getRefundDesc());
        OrderRefundAmount amount = new OrderRefundAmount();
        // Total and refund amounts pass through unchanged from the caller, e.g. total 1000 and
        // refund 300 for a partial refund.
        amount.setTotal(params.getTotalFee());
        amount.setRefund(params.getRefundFee());
        request.setAmount(amount);
        OrderRefundResponse refundInfo = PayUtil.post(wechat.getRefundUrl(), request, OrderRefundResponse.class);
        // SUCCESS and PROCESSING both count as accepted, since a refund may still be settling; any
        // other status or a null response raises BIZ000100008.
        if (refundInfo != null && Strings.CS.equalsAny(refundInfo.getStatus(), "SUCCESS", "PROCESSING")) {
            return refundInfo;
        }
        throw new CavException("BIZ000100008");
    }

    /**
     * 退款回调
     *
     * @param request 回调报文描述
     * @return 处理结果
     */
    @Override
    public PaymentCallbackResponse refundCallBack(HttpServletRequest request) {
        log.info("退款回调..................");
        PaymentCallbackResponse response = new PaymentCallbackResponse();
        response.setCode("FAIL");
        String body = body(request);
        try {
            log.info("退款回调报文信息：{}", body);
            // 验签
            boolean verified = PayUtil.signVerify(request, body);
            if (!verified) {
                throw new RuntimeException("退款校验失败！");
            }
            // 解密
            String json = PayUtil.decryptOrder(body);
            log.info("退款回调后的解密消息，{}", json);
            RefundCallbackDetail detail = JsonUtil.toPojo(json, RefundCallbackDetail.class);
            if (detail == null) {
                throw new RuntimeException("解析退款参数失败！");
            }
            // Unlike the payment callback, a false return from the handler also becomes a FAIL
            // response, carrying the message shown.
            boolean updated = payService.refundCallback(detail);
            if (!updated) {
                throw new RuntimeException("更新业务数据失败！");
            }
            response.setCode("SUCCESS");
            response.setMessage("成功！");
        } catch (Exception e) {
            log.error("退款回调 处理回调发生异常！", e);
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 获取请求体
     *
     * @param request 请求
     * @return 请求体
     */
    private String body(HttpServletRequest request) {
        // Lines are appended without separators because readLine strips terminators, so a
        // multi-line body arrives joined into one line before the signature check.
        StringBuilder body = new StringBuilder();
        // The servlet body can be read only once, so each callback calls body() a single time and
        // passes the string on to both checking and decryption.
        try (BufferedReader br = request.getReader()) {
            String temp;
            while ((temp = br.readLine()) != null) {
                body.append(temp);
            }
        } catch (Exception e) {
            // Read errors are logged, not thrown; the caller then proceeds with the partial or
            // empty text.
            log.error("获取请求体失败！", e);
        }
        return body.toString();
    }

    /**
     * 组装预支付参数
     *
     * @param params 参数
     * @param openId openId
     * @return 预支付参数
     */
    private OrderPaymentRequest generatePayRequest(WebPaymentRequest params, String openId) {
        // Builds the prepay body: app id, merchant id and notify URL from configuration, the
        // caller's order id as the merchant order number, the total fee as the amount and the
        // given openId as payer.
        WechatValue wechat = appValue.getWechat();
        OrderPaymentRequest request = new OrderPaymentRequest();
        request.setAppId(wechat.getAppid());
        request.setMchId(wechat.getMchId());
        request.setNotifyUrl(wechat.getNotifyUrl());
        request.setDescription(params.getDescription());
        request.setOutTradeNo(params.getOrderId());
        OrderPaymentAmount amount = new OrderPaymentAmount();
        amount.setTotal(params.getTotalFee());
        request.setAmount(amount);
        OrderPaymentPayer payer = new OrderPaymentPayer();
        payer.setOpenId(openId);
        request.setPayer(payer);
        return request;
    }
}
