/*
 * Decrypted refund notification. DefaultFrameworkPayServiceImpl keys the stored JSON by
 * outRefundNo and logs refundStatus. Unknown fields are ignored, and successTime stays an unparsed
 * string.
 */
package cn.galtanex.applet.biz.system.vo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 退款结果通知（解密后）
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundCallbackDetail {

    @Schema(description = "商户订单号")
    @JsonProperty("out_trade_no")
    private String outTradeNo;

    @Schema(description = "微信支付订单号")
    @JsonProperty("transaction_id")
    private String transactionId;

    /**
     * Must be present, because the refund result key is built from it.
     */
    @Schema(description = "商户退款单号")
    @JsonProperty("out_refund_no")
    private String outRefundNo;

    @Schema(description = "微信支付退款单号")
    @JsonProperty("refund_id")
    private String refundId;

    @Schema(description = "退款状态：SUCCESS、CLOSED、ABNORMAL")
    @JsonProperty("refund_status")
    private String refundStatus;

    @Schema(description = "退款成功时间")
    @JsonProperty("success_time")
    private String successTime;
}
