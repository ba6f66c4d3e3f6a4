/*
 * Default payment hook that stores each payment or refund notification as JSON in Redis, keyed by
 * merchant order number or merchant refund number, for seven days. The success flag is only
 * logged, so the stored detail's own state fields carry the outcome.
 */
package cn.galtanex.applet.biz.system.service.impl;

import cn.galtanex.applet.biz.system.service.FrameworkPayService;
import cn.galtanex.applet.biz.system.vo.response.PaymentCallbackDetail;
import cn.galtanex.applet.biz.system.vo.response.RefundCallbackDetail;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.RedisUtil;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * 默认支付业务：将支付、退款结果通知（json）按商户订单号、商户退款单号存入redis，保留7天
 */
@Service
@ConditionalOnSingleCandidate(FrameworkPayService.class)
public class DefaultFrameworkPayServiceImpl implements FrameworkPayService {

    /** 支付结果，%s-->商户订单号 */
    public static final String PAY_RESULT = "jby:biz:pay:%s";

    /** 退款结果，%s-->商户退款单号 */
    public static final String REFUND_RESULT = "jby:biz:refund:%s";

    /**
     * Expiry applied on every write, so a repeated notification for the same number overwrites the
     * value and restarts the seven days.
     */
    private static final Duration KEEP = Duration.ofDays(7);

    private final Logger log = LoggerFactory.getLogger(DefaultFrameworkPayServiceImpl.class);

    @Override
    public void paymentCallback(String outTradeNo, boolean success, PaymentCallbackDetail detail) {
        log.info("支付结果通知，订单号：{}，是否成功：{}", outTradeNo, success);
        // The key is PAY_RESULT with the order number inserted. For example, outTradeNo "A1" gives
        // "jby:biz:pay:A1".
        RedisUtil.setCacheObject(String.format(PAY_RESULT, outTradeNo), JsonUtil.toJson(detail), KEEP);
    }

    @Override
    public boolean refundCallback(RefundCallbackDetail detail) {
        log.info("退款结果通知，退款单号：{}，状态：{}", detail.getOutRefundNo(), detail.getRefundStatus());
        RedisUtil.setCacheObject(String.format(REFUND_RESULT, detail.getOutRefundNo()), JsonUtil.toJson(detail), KEEP);
        // Always reports the refund notification as handled, whatever its refund status.
        return true;
    }
}
