/*
 * Session type that SaTokenRedisJackson installs as Sa-Token's session factory. Jackson skips its
 * timeout property when writing and reading, and both constructors defer to SaSession.
 */
package cn.galtanex.applet.common.sa;

import cn.dev33.satoken.session.SaSession;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * SaSession 的 Jackson 自定义拓展
 */
@JsonIgnoreProperties("timeout")
public class SaSessionForJacksonCustomized extends SaSession {
    private static final long serialVersionUID = -7600983549653130681L;

    /**
     * 构建一个
     */
    public SaSessionForJacksonCustomized() {
        super();
    }

    /**
     * 构建一个
     *
     * @param id id
     */
    public SaSessionForJacksonCustomized(String id) {
        super(id);
    }
}
