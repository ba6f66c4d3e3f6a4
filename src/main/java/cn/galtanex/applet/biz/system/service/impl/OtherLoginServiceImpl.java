/*
 * Handles a third-party login by serializing the raw front-end parameters into a JSON key and
 * passing that key, with a deferred pre-login call, to the shared login service's catchException.
 */
package cn.galtanex.applet.biz.system.service.impl;

import cn.galtanex.applet.biz.system.service.FrameworkOtherLoginService;
import cn.galtanex.applet.biz.system.service.OtherLoginService;
import cn.galtanex.applet.biz.system.service.UserLoginCommonService;
import cn.galtanex.applet.biz.system.vo.request.LoginLogKeyRequest;
import cn.galtanex.applet.common.utils.JsonUtil;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OtherLoginServiceImpl implements OtherLoginService {
    @Resource
    private UserLoginCommonService loginCommonService;
    @Resource
    private FrameworkOtherLoginService frameworkOtherLoginService;

    @Override
    public void otherLogin(Object params) {

        LoginLogKeyRequest key = new LoginLogKeyRequest();
        key.setKey(JsonUtil.toJson(params));

        // The lambda defers beforeOtherLogin until catchException runs it, and this method
        // discards its result.
        loginCommonService.catchException(key, () -> frameworkOtherLoginService.beforeOtherLogin(params));
    }
}
