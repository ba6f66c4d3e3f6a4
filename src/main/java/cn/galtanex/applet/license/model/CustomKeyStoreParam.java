/*
 * Supplies keystore access to the TrueLicense library. The alias, passwords and store path are
 * copied from LicenseVerifyParams and handed back through the getters the library calls, and the
 * store itself is opened by path through LicenseUtil.
 */
package cn.galtanex.applet.license.model;

import cn.galtanex.applet.license.LicenseUtil;

import de.schlichtherle.license.AbstractKeyStoreParam;

import java.io.IOException;
import java.io.InputStream;

/**
 * KeyStoreParam为License中获取密钥库的类,通过实现这个接口,返回秘钥库信息
 */
public class CustomKeyStoreParam extends AbstractKeyStoreParam {

    private final String alias;
    private final String storePwd;
    private final String keyPwd;
    private final String storePath;

    /**
     * @param clazz  自定义验证类
     * @param params 秘钥库参数
     */
    public CustomKeyStoreParam(Class<?> clazz, LicenseVerifyParams params) {
        // The superclass also gets the store path as its resource name, but the stream is supplied
        // by the getStream override below.
        super(clazz, params.getStorePath());
        this.alias = params.getAlisa();
        this.keyPwd = params.getKeyPass();
        this.storePwd = params.getPass();
        this.storePath = params.getStorePath();
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getStorePwd() {
        return storePwd;
    }

    @Override
    public String getKeyPwd() {
        return keyPwd;
    }

    @Override
    public InputStream getStream() throws IOException {
        // Each call opens a new stream from the stored path.
        return LicenseUtil.streamByPath(storePath);
    }
}
