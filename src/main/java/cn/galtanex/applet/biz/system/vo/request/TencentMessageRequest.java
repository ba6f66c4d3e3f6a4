/*
 * Message exchanged with the official account, used for both incoming messages and replies.
 * JsonProperty gives each field the capitalised element name used by the message format, such as
 * ToUserName. Unknown elements are ignored, so message types with extra fields still bind.
 */
package cn.galtanex.applet.biz.system.vo.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 公众号消息（xml），接收与回复共用
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TencentMessageRequest {

    @Schema(description = "接收方")
    @JsonProperty("ToUserName")
    private String toUserName;

    @Schema(description = "发送方")
    @JsonProperty("FromUserName")
    private String fromUserName;

    /**
     * Creation time in seconds, not milliseconds, held as a Long.
     */
    @Schema(description = "消息创建时间（秒）")
    @JsonProperty("CreateTime")
    private Long createTime;

    @Schema(description = "消息类型：text、image、event等")
    @JsonProperty("MsgType")
    private String msgType;

    @Schema(description = "文本消息内容")
    @JsonProperty("Content")
    private String content;

    @Schema(description = "消息id")
    @JsonProperty("MsgId")
    private Long msgId;

    /**
     * Only meaningful when msgType is "event".
     */
    @Schema(description = "事件类型")
    @JsonProperty("Event")
    private String event;

    @Schema(description = "事件KEY值")
    @JsonProperty("EventKey")
    private String eventKey;
}
