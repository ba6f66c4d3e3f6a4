package cn.galtanex.applet.biz.system.service;

import cn.galtanex.applet.biz.system.vo.response.PaymentCallbackDetail;
import cn.galtanex.applet.biz.system.vo.response.RefundCallbackDetail;

/**
 * Business hook for payment and refund outcomes; success false reports a failed payment, and
 * refundCallback returns whether the refund was handled.
 */
public interface FrameworkPayService {
    /**
     * 支付回调
     *
     * @param outTradeNo 商户系统内部订单号
     * @param success    支付结果 true成功 false失败
     * @param detail     回调报文
     */
    void paymentCallback(String outTradeNo, boolean success, PaymentCallbackDetail detail);

    /**
     * 退款回调
     *
     * @param detail 回调报文
     * @return 处理结果
     */
    boolean refundCallback(RefundCallbackDetail detail);
}
