/*
 * Sa-Token plugin whose install hook replaces four framework strategies. Tokens become random hex
 * strings, key storage goes through SaRedisJackson, and JSON conversion is delegated to JsonUtil.
 * Permission and role lists come from UserUtil. The nested classes are thin adapters with no state
 * of their own, so each call simply forwards to the utility behind it.
 */
package cn.galtanex.applet.sa.plugin;

import cn.dev33.satoken.SaManager;
import cn.dev33.satoken.json.SaJsonTemplate;
import cn.dev33.satoken.plugin.SaTokenPlugin;
import cn.dev33.satoken.stp.StpInterface;
import cn.dev33.satoken.strategy.SaStrategy;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.UserUtil;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * 实现token生成策略
 */
public class SaPlugin implements SaTokenPlugin {

    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    /**
     * Fills 32 bytes from the one shared SecureRandom and formats them as two lowercase hex digits
     * per byte, giving a 64-character token; the login id and type passed to createToken are not
     * used.
     */
    private static String randomToken() {
        byte[] bytes = new byte[32];
        TOKEN_RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    @Override
    public void install() {
        // 设置自己的token生成策略
        SaStrategy.instance.createToken = (loginId, loginType) -> randomToken();
        // 重写Dao层
        SaManager.setSaTokenDao(new SaRedisJackson());
        // 重新注入 jackson 模板对象
        SaManager.setSaJsonTemplate(new SaJacksonTemplate());
        // 权限与角色来源
        SaManager.setStpInterface(new SaStpInterface());
    }

    private static class SaJacksonTemplate implements SaJsonTemplate {
        @Override
        public String objectToJson(Object obj) {
            return JsonUtil.toJson(obj);
        }

        @Override
        public <T> T jsonToObject(String jsonStr, Class<T> classType) {
            return JsonUtil.toPojo(jsonStr, classType);
        }

        @Override
        public Map<String, Object> jsonToMap(String jsonStr) {
            return JsonUtil.toMap(jsonStr);
        }
    }

    /**
     * Neither method uses its loginId or loginType argument; both lists come from UserUtil's
     * no-argument calls.
     */
    private static class SaStpInterface implements StpInterface {

        @Override
        public List<String> getPermissionList(Object loginId, String loginType) {
            return UserUtil.userPermission();
        }

        @Override
        public List<String> getRoleList(Object loginId, String loginType) {
            return UserUtil.userRole();
        }
    }
}
