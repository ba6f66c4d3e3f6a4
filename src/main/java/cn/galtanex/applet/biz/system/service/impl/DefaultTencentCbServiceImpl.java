/*
 * Fallback message handler that returns null for every incoming official-account message, which
 * under the interface contract means no reply; Spring Boot registers it subject to a
 * single-candidate condition on TencentCbService.
 */
package cn.galtanex.applet.biz.system.service.impl;

import cn.galtanex.applet.biz.system.service.TencentCbService;
import cn.galtanex.applet.biz.system.vo.request.TencentMessageRequest;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnSingleCandidate(TencentCbService.class)
public class DefaultTencentCbServiceImpl implements TencentCbService {

    @Override
    public TencentMessageRequest wechatMessage(TencentMessageRequest fromMessage) {
        return null;
    }
}
