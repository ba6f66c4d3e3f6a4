/*
 * Reply to a payment or refund notification, with code set to "SUCCESS" or "FAIL".
 */
package cn.galtanex.applet.biz.system.vo.response;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 支付/退款通知的应答
 */
@Data
public class PaymentCallbackResponse {

    @Schema(description = "SUCCESS、FAIL")
    private String code;

    @Schema(description = "描述")
    private String message;
}
