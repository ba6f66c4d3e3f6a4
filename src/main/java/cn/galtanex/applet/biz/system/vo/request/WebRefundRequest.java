/*
 * Front-end refund request with both amounts in integer fen, identifying the paid order by its
 * transaction id.
 */
package cn.galtanex.applet.biz.system.vo.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 退款请求参数
 */
@Data
public class WebRefundRequest {

    @Schema(description = "微信支付订单号")
    private String transactionId;

    @Schema(description = "商户退款单号")
    private String refundNo;

    @Schema(description = "退款原因")
    private String refundDesc;

    @Schema(description = "原订单金额，单位：分")
    private Integer totalFee;

    @Schema(description = "退款金额，单位：分")
    private Integer refundFee;
}
