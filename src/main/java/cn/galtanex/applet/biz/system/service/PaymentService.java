package cn.galtanex.applet.biz.system.service;

import cn.galtanex.applet.biz.system.vo.request.WebPaymentRequest;
import cn.galtanex.applet.biz.system.vo.request.WebRefundRequest;
import cn.galtanex.applet.biz.system.vo.response.OrderRefundResponse;
import cn.galtanex.applet.biz.system.vo.response.PaymentCallbackResponse;

import jakarta.servlet.http.HttpServletRequest;

/**
 * WeChat Pay entry points. The callback methods take the raw servlet request, because
 * PayUtil.signVerify needs the Wechatpay headers together with the unparsed body.
 */
public interface PaymentService {
    /**
     * 微信支付
     *
     * @param params 请求参数
     * @return 预支付交易会话标识
     */
    String payment(WebPaymentRequest params);

    /**
     * 关闭微信支付订单
     *
     * @param outTradeNo 商户系统内部订单号
     * @return 是否成功
     */
    boolean closeOrder(String outTradeNo);

    /**
     * 支付回调
     *
     * @param request 回调报文描述
     * @return 处理结果
     */
    PaymentCallbackResponse paymentCallback(HttpServletRequest request);

    /**
     * 微信退款
     *
     * @param params 请求参数
     * @return 退款描述
     */
    OrderRefundResponse refund(WebRefundRequest params);

    /**
     * 退款回调
     *
     * @param request 回调报文描述
     * @return 处理结果
     */
    PaymentCallbackResponse refundCallBack(HttpServletRequest request);
}
