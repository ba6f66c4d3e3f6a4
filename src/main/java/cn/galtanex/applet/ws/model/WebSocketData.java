package cn.galtanex.applet.ws.model;

import java.util.List;

import lombok.Data;

/**
 * websocket 推送的消息
 */
@Data
public class WebSocketData {

    /** 接收的连接 uuid，为空表示该类型的所有连接 */
    private List<String> uuidList;

    /** 连接类型 {@link cn.galtanex.applet.ws.joint.WsBaseEnum#code()} */
    private List<String> types;

    /** 推送的数据，按 json 发送 */
    private Object data;

    /** 租户id */
    private String tenantId;
}
