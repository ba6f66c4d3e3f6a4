/*
 * Body of a JSAPI payment order. JsonProperty maps the camel-case fields to the lower-case and
 * snake-case names the payment API expects, such as outTradeNo to "out_trade_no". The amount and
 * payer are nested objects serialised as their own JSON objects.
 */
package cn.galtanex.applet.biz.system.vo.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 微信支付下单（JSAPI）请求，字段名同微信支付 v3 接口
 */
@Data
public class OrderPaymentRequest {

    @Schema(description = "应用ID")
    @JsonProperty("appid")
    private String appId;

    @Schema(description = "直连商户号")
    @JsonProperty("mchid")
    private String mchId;

    @Schema(description = "商品描述")
    private String description;

    @Schema(description = "商户订单号")
    @JsonProperty("out_trade_no")
    private String outTradeNo;

    @Schema(description = "支付结果通知地址")
    @JsonProperty("notify_url")
    private String notifyUrl;

    @Schema(description = "订单金额")
    private OrderPaymentAmount amount;

    @Schema(description = "支付者")
    private OrderPaymentPayer payer;
}
