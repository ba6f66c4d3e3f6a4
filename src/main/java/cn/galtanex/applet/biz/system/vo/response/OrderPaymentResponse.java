/*
 * Payment order reply. Only prepay_id is read, and other fields are ignored.
 */
package cn.galtanex.applet.biz.system.vo.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 微信支付下单应答
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPaymentResponse {

    @Schema(description = "预支付交易会话标识")
    @JsonProperty("prepay_id")
    private String prepayId;
}
