/*
 * Wraps a login step so that a runtime failure is logged, recorded as a failed login in the login
 * log, and then rethrown.
 */
package cn.galtanex.applet.biz.system.service.impl;

import cn.galtanex.applet.biz.system.service.FrameworkLoginLogService;
import cn.galtanex.applet.biz.system.service.UserLoginCommonService;
import cn.galtanex.applet.biz.system.vo.request.LoginLogKeyRequest;

import jakarta.annotation.Resource;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserLoginCommonServiceImpl implements UserLoginCommonService {

    private static final Logger log = LoggerFactory.getLogger(UserLoginCommonServiceImpl.class);

    @Resource
    private FrameworkLoginLogService frameworkLoginLogService;

    @Override
    public <T> T catchException(LoginLogKeyRequest key, Supplier<T> supplier) {
        try {
            // Only RuntimeException is handled. Errors propagate without a login-log record.
            return supplier.get();
        } catch (RuntimeException e) {
            log.error("登录失败：{}", key.getKey(), e);
            // The user id is null because the login failed, the type is "00" for login, and the
            // key stands in as the account. The client information is read from the current
            // request at this point.
            frameworkLoginLogService.insertLoginInfo(frameworkLoginLogService.browserInfo(), null, key.getKey(), "00", false, e.getMessage());
            // Rethrows the original exception so callers still see the same failure after it is
            // recorded.
            throw e;
        }
    }
}
