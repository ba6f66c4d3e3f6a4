/*
 * Decrypted payment notification. DefaultFrameworkPayServiceImpl stores it as JSON in Redis under
 * the order number. The snake-case names come from JsonProperty, unknown fields are ignored, and
 * successTime stays an unparsed string.
 */
package cn.galtanex.applet.biz.system.vo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 支付结果通知（解密后）
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentCallbackDetail {

    @Schema(description = "应用ID")
    @JsonProperty("appid")
    private String appId;

    @Schema(description = "商户号")
    @JsonProperty("mchid")
    private String mchId;

    @Schema(description = "商户订单号")
    @JsonProperty("out_trade_no")
    private String outTradeNo;

    @Schema(description = "微信支付订单号")
    @JsonProperty("transaction_id")
    private String transactionId;

    @Schema(description = "交易状态：SUCCESS、REFUND、NOTPAY、CLOSED等")
    @JsonProperty("trade_state")
    private String tradeState;

    @Schema(description = "交易状态描述")
    @JsonProperty("trade_state_desc")
    private String tradeStateDesc;

    @Schema(description = "支付完成时间")
    @JsonProperty("success_time")
    private String successTime;
}
