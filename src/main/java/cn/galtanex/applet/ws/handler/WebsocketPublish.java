/*
 * Builds a WebSocketData envelope from a type enum, a payload and optional user ids, checks it,
 * fills in the tenant when it is missing, and publishes it to the WEB_SOCKET queue topic through
 * the websocket producer. Every public push method funnels into pushCommon, or straight into the
 * private push for a prebuilt envelope. As a result, each message passes the same three checks
 * before it is published.
 */
package cn.galtanex.applet.ws.handler;

import cn.galtanex.applet.common.exception.CavException;
import cn.galtanex.applet.common.holder.UserContextHolder;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.common.utils.TirsciUtil;
import cn.galtanex.applet.common.utils.UserUtil;
import cn.galtanex.applet.mq.mq.MqProducer;
import cn.galtanex.applet.ws.comnon.WsConstants;
import cn.galtanex.applet.ws.comnon.WsTopicType;
import cn.galtanex.applet.ws.joint.WsBaseEnum;
import cn.galtanex.applet.ws.model.WebSocketData;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * websocket 推送消息处理
 */
@Component
public class WebsocketPublish {

    @Resource(name = WsConstants.PRODUCER_NAME)
    private MqProducer<WebSocketData> socketProducer;

    private static final Logger log = LoggerFactory.getLogger(WebsocketPublish.class);

    /**
     * 推送给所有人
     *
     * @param data 数据
     * @param <T>  泛型
     */
    public <E extends Enum<E> & WsBaseEnum, T> void pushAll(E type, T data) {
        // No user ids are passed, so the varargs array is empty and the envelope carries no uuid
        // list, which the server treats as addressed to all users.
        this.pushCommon(type, data);
    }

    /**
     * 推送给指定人
     *
     * @param data 数据
     * @param uid  用户id
     * @param <T>  泛型
     */
    public <E extends Enum<E> & WsBaseEnum, T> void push(E type, T data, String uid) {
        // A single id binds to this overload rather than the varargs one, and both reach
        // pushCommon the same way.
        this.pushCommon(type, data, uid);
    }

    /**
     * 推送给指定人
     *
     * @param data 数据
     * @param uid  用户id
     * @param <T>  泛型
     */
    public <E extends Enum<E> & WsBaseEnum, T> void push(E type, T data, String... uid) {
        this.pushCommon(type, data, uid);
    }

    /**
     * 推送
     *
     * @param data 数据
     */
    public void pushData(WebSocketData data) {
        this.push(data);
    }

    /**
     * Only the type's code goes into the types list. A null type leaves the list empty, which push
     * then rejects with BIZ000100056.
     */
    private <E extends Enum<E> & WsBaseEnum, T> void pushCommon(E type, T data, String... uid) {
        WebSocketData params = new WebSocketData();
        // 给所有人发，不需要设置用户id
        if (ArrayUtils.isEmpty(uid)) {
            log.info("推送给所有人！");
        } else {
            params.setUuidList(PojoUtil.arrayToList(uid));
        }
        params.setData(data);
        List<String> list = new ArrayList<>();
        if (type != null) {
            list.add(type.code());
        }
        params.setTypes(list);
        this.push(params);
    }

    private void push(WebSocketData params) {
        if (params == null) {
            throw new CavException("BIZ000100054");
        }
        if (params.getData() == null) {
            throw new CavException("BIZ000100055");
        }
        if (CollectionUtils.isEmpty(params.getTypes())) {
            throw new CavException("BIZ000100056");
        }
        // A tenant already set on the envelope is kept. Otherwise it is read from UserUtil through
        // TirsciUtil.tryCatch, and if that yields a blank value, from UserContextHolder.
        if (StringUtils.isBlank(params.getTenantId())) {
            String tenantId = TirsciUtil.tryCatch(UserUtil::tenantId);
            if (StringUtils.isBlank(tenantId)) {
                tenantId = UserContextHolder.getTenantId();
            }
            params.setTenantId(tenantId);
        }
        // Every push goes to the single WEB_SOCKET topic; the fan-out by type happens in the
        // consumer that reads this topic.
        this.socketProducer.publish(WsTopicType.WEB_SOCKET, params);
    }
}
