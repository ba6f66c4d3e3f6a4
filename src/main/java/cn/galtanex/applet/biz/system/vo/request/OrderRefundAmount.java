/*
 * Refund amounts in integer fen. The refund can be smaller than the original total for a partial
 * refund. The currency defaults to "CNY".
 */
package cn.galtanex.applet.biz.system.vo.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 微信退款 金额信息
 */
@Data
public class OrderRefundAmount {

    @Schema(description = "退款金额，单位：分")
    private Integer refund;

    @Schema(description = "原订单金额，单位：分")
    private Integer total;

    @Schema(description = "退款币种")
    private String currency = "CNY";
}
