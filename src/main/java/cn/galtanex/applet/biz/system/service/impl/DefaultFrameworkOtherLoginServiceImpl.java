/*
 * Default hook for third-party login that passes the front-end parameters through unchanged,
 * leaving any conversion to another FrameworkOtherLoginService implementation.
 */
package cn.galtanex.applet.biz.system.service.impl;

import cn.galtanex.applet.biz.system.service.FrameworkOtherLoginService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.stereotype.Service;

/**
 * 默认第三方登录前置操作：不做处理，原样返回前端参数
 *
 */
@Service
@ConditionalOnSingleCandidate(FrameworkOtherLoginService.class)
public class DefaultFrameworkOtherLoginServiceImpl implements FrameworkOtherLoginService {

    @Override
    public Object beforeOtherLogin(Object params) {
        // The same object is returned, including null.
        return params;
    }
}
