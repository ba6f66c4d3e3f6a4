package cn.galtanex.applet.biz.system.service;

import cn.galtanex.applet.biz.system.vo.request.LoginLogKeyRequest;

import java.util.function.Supplier;

/**
 * 登录公共service
 *
 */
public interface UserLoginCommonService {

    /**
     * 执行登录步骤，失败时按登录标识记录登录日志后抛出原异常
     *
     * @param key      登录标识
     * @param supplier 登录步骤
     * @return 登录步骤的结果
     */
    <T> T catchException(LoginLogKeyRequest key, Supplier<T> supplier);
}
