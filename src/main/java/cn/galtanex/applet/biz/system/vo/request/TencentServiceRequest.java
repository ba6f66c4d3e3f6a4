/*
 * Query parameters sent when the official account verifies the server URL. When the signature
 * check passes, echostr is returned unchanged.
 */
package cn.galtanex.applet.biz.system.vo.request;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 公众号服务器地址校验参数（GET）
 */
@Data
public class TencentServiceRequest {

    @Schema(description = "微信加密签名")
    private String signature;

    @Schema(description = "时间戳")
    private String timestamp;

    @Schema(description = "随机数")
    private String nonce;

    @Schema(description = "随机字符串，校验通过时原样返回")
    private String echostr;
}
