/*
 * Static helpers that build TLS pieces for HTTP clients: a trust manager and a hostname verifier
 * that accept everything, a socket factory bound to a given trust manager, and a factory paired
 * with the JVM's default trust manager. sslSocketFactory takes the first X509 manager from the
 * default trust manager factory, passes it to socketFactory, and returns both together. The caller
 * then has the factory and the manager it was built from.
 */
package cn.galtanex.applet.common.handler;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * https 证书处理
 */
public class SslSocket {

    private static final Logger log = LoggerFactory.getLogger(SslSocket.class);

    private SslSocket() {
    }

    /**
     * 信任所有证书
     *
     * @return X509TrustManager
     */
    public static X509TrustManager trustManager() {
        // Both check methods return without throwing, so no certificate chain is rejected, and the
        // list of accepted issuers is empty.
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }

    /**
     * 使用指定证书管理的 SSLSocketFactory
     *
     * @param manager 证书管理
     * @return SSLSocketFactory
     */
    public static SSLSocketFactory socketFactory(X509TrustManager manager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is presented; only the given
            // trust manager decides which server chains are accepted.
            context.init(null, new TrustManager[]{manager}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            // Checked errors, such as an unavailable protocol or a failed init, are rethrown
            // unchecked with the original exception as the cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 不校验域名
     *
     * @return HostnameVerifier
     */
    public static HostnameVerifier hostnameVerifier() {
        return (hostname, session) -> true;
    }

    /**
     * 系统配置的证书（JVM 信任库），获取失败返回 null
     *
     * @return SSLSocketFactory 和证书管理
     */
    public static ImmutablePair<SSLSocketFactory, X509TrustManager> sslSocketFactory() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the JVM's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager manager) {
                    // Returns at the first X509 trust manager found; any others are ignored.
                    return ImmutablePair.of(socketFactory(manager), manager);
                }
            }
        } catch (Exception e) {
            log.error("加载系统证书失败", e);
        }
        // Reached when loading fails or when no X509 trust manager exists, so callers must handle
        // a null result.
        return null;
    }
}
