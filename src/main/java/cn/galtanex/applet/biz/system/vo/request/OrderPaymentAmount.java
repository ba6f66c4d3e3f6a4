/*
 * Order amount for a payment order, with the total in integer fen. For example, 1 yuan is 100.
 */
package cn.galtanex.applet.biz.system.vo.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 微信支付下单 订单金额
 */
@Data
public class OrderPaymentAmount {

    @Schema(description = "总金额，单位：分")
    private Integer total;

    /**
     * Defaults to "CNY" unless set otherwise.
     */
    @Schema(description = "货币类型")
    private String currency = "CNY";
}
