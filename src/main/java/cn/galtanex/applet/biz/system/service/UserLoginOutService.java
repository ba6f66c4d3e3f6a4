package cn.galtanex.applet.biz.system.service;

/**
 * Ends a login session, whether the user logs out or is kicked out.
 */
public interface UserLoginOutService {

    /**
     * 退出或踢人
     * @param token token
     * @param userId 用户id
     */
    void logout(String token, String userId);
}
