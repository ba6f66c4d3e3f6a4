/*
 * Body of a refund application. JsonProperty gives the snake-case API names, such as outRefundNo
 * to "out_refund_no". The amounts are nested in an OrderRefundAmount.
 */
package cn.galtanex.applet.biz.system.vo.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 微信退款申请请求，字段名同微信支付 v3 接口
 */
@Data
public class OrderRefundRequest {

    @Schema(description = "微信支付订单号")
    @JsonProperty("transaction_id")
    private String transactionId;

    @Schema(description = "商户退款单号")
    @JsonProperty("out_refund_no")
    private String outRefundNo;

    @Schema(description = "退款原因")
    private String reason;

    @Schema(description = "退款结果回调地址")
    @JsonProperty("notify_url")
    private String notifyUrl;

    @Schema(description = "退款资金来源")
    @JsonProperty("funds_account")
    private String fundsAccount;

    @Schema(description = "金额信息")
    private OrderRefundAmount amount;
}
