/*
 * Front-end payment request with the amount in integer fen; it is separate from the API's
 * OrderPaymentRequest.
 */
package cn.galtanex.applet.biz.system.vo.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 支付请求参数
 */
@Data
public class WebPaymentRequest {

    @Schema(description = "商品描述")
    private String description;

    @Schema(description = "商户订单号")
    private String orderId;

    @Schema(description = "总金额，单位：分")
    private Integer totalFee;
}
