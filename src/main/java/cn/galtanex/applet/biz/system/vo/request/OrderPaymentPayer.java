/*
 * Payer of a JSAPI payment order, serialised under the JSON name "openid".
 */
package cn.galtanex.applet.biz.system.vo.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 微信支付下单 支付者
 */
@Data
public class OrderPaymentPayer {

    @Schema(description = "用户在商户appid下的唯一标识")
    @JsonProperty("openid")
    private String openId;
}
