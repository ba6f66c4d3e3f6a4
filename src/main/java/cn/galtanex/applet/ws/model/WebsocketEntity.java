package cn.galtanex.applet.ws.model;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * websocket 连接参数，来自握手请求的查询串 uid、type、uuid
 */
@Data
public class WebsocketEntity {

    /** 用户id */
    private String uid;

    /** 连接类型 {@link cn.galtanex.applet.ws.joint.WsBaseEnum#code()} */
    private String type;

    /** 连接的业务标识 */
    private String uuid;

    /** 是否鉴权通过 */
    private boolean auth;

    /** token */
    private String token;

    /** 租户id */
    private String tenantId;

    /**
     * 参数是否完整
     *
     * @return uid 和 type 都不为空
     */
    public boolean qualified() {
        // uuid is optional here; it only matters for messages that name target uuids in uuidList.
        return StringUtils.isNoneBlank(uid, type);
    }
}
