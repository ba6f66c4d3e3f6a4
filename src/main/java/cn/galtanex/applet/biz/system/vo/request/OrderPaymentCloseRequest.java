/*
 * Body for closing a payment order; only the merchant id is serialised, under the JSON name
 * "mchid".
 */
package cn.galtanex.applet.biz.system.vo.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 微信支付关闭订单请求
 */
@Data
public class OrderPaymentCloseRequest {

    @Schema(description = "直连商户号")
    @JsonProperty("mchid")
    private String mchId;
}
