/*
 * Wraps OkHttp for synchronous and asynchronous GET and POST calls, with optional headers and
 * form, JSON or XML bodies. Three lazily created shared clients are held in volatile fields and
 * set up once under a class lock with double-checked locking. All of them come from the private
 * build, which applies 30-second timeouts, a connection pool and TLS settings from SslSocket.
 * Request helpers assemble a Request.Builder with headers and hand it to the shared default
 * client, except location302, which uses the client that does not follow redirects. Synchronous
 * calls end in responseBody, which executes the call and extracts text, bytes, headers or a file
 * name with bytes; it logs any exception and returns null.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.handler.SslSocket;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程安全的httpclient
 *
 */
public class HttpUtil {

    /**
     * Each of the read, write and connect timeouts is 30 seconds.
     */
    private static final int READ_TIMEOUT = 30;
    private static final int WRITE_TIMEOUT = 30;
    private static final int CONNECT_TIMEOUT = 30;

    /**
     * Each client is created at most once by its accessor and then reused; volatile makes the
     * fully built client visible to other threads after the locked check.
     */
    private static volatile OkHttpClient client = null;
    private static volatile OkHttpClient ssl_client = null;
    private static volatile OkHttpClient client302 = null;

    /**
     * The pool keeps up to 5 idle connections, each for 5 minutes.
     */
    private static final int MAX_IDLE_CONNECTION = 5;
    private static final long KEEP_ALIVE_DURATION = 5L;

    /**
     * Selectors for what responseBody extracts; any value other than 1 to 3 takes the file branch.
     */
    private static final int IS_BODY = 1;
    private static final int IS_ARRAY = 2;
    private static final int IS_HEADER = 3;
    private static final int IS_FILE = 4;

    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);

    private HttpUtil() {

    }

    /**
     * 只初始化一次
     */
    public static OkHttpClient getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building a client.
        if (client == null) {
            synchronized (HttpUtil.class) {
                if (client == null) {
                    client = build(false, false);
                }
            }
        }
        return client;
    }

    /**
     * 需要认证证书的httpsclient,只初始化一次
     */
    public static OkHttpClient sslInstance() {
        // Built with the same settings as getInstance, but kept as a separate client with its own
        // connection pool.
        if (ssl_client == null) {
            synchronized (HttpUtil.class) {
                if (ssl_client == null) {
                    ssl_client = build(false, false);
                }
            }
        }
        return ssl_client;
    }

    /**
     * 302响应码
     */
    public static OkHttpClient getInstance302() {
        if (client302 == null) {
            synchronized (HttpUtil.class) {
                if (client302 == null) {
                    // Passing true for redirects turns off redirect following, so a 3xx response
                    // is returned as is and its headers can be read.
                    client302 = build(true, false);
                }
            }
        }
        return client302;
    }

    /**
     * 302 链接
     * @param url          下载地址
     * @param headerMap 请求头
     * @return Location
     */
    public static String location302(String url, Map<String, String> headerMap) {
        // Returns the Location header of the first response, or null when it is absent or the
        // request fails.
        Request.Builder builder = builder(url, headerMap);
        Call call = getInstance302().newCall(builder.get().build());
        Headers headers = responseBody(call, IS_HEADER);
        if (headers != null) {
            return headers.get("Location");
        }
        return null;
    }

    /**
     * get请求, 单论文件下载 字节数组
     */
    public static byte[] getBytes(String url) {
        // The body is returned for any status code, here and in the other synchronous calls.
        Call call = baseGetCall(url, null);
        return responseBody(call, IS_ARRAY);
    }

    /**
     * get请求, 返回字符串
     */
    public static String doGet(String url) {
        return doGet(url, null);
    }

    /**
     * get请求, 返回字符串
     */
    public static String doGet(String url, Map<String, String> headerMap) {
        Call call = baseGetCall(url, headerMap);
        return responseBody(call, IS_BODY);
    }

    /**
     * get请求, 单论文件下载 返回文件名称和字节数组
     */
    public static ImmutablePair<String, byte[]> getFile(String url, Map<String, String> headerMap) {
        // The file name comes from FileUtil.getHeaderFileName on the response; a failed request
        // yields null rather than a pair.
        Call call = baseGetCall(url, headerMap);
        return responseBody(call, IS_FILE);
    }

    /**
     * get异步请求
     */
    public static void doGetAsync(String url, Callback callback) {
        doGetAsync(url, null, callback);
    }

    /**
     * get异步请求
     */
    public static void doGetAsync(String url, Map<String, String> headerMap, Callback callback) {
        // OkHttp runs the call on its dispatcher threads and reports success or failure to the
        // callback, not to this class's logger.
        Call call = baseGetCall(url, headerMap);
        call.enqueue(callback);
    }

    /**
     * post,model以json形式传递
     */
    public static <T, R> T doPost(String url, Map<String, String> headerMap, R r, Class<T> clazz) {
        // The model is serialised to JSON and sent through the string overload, which labels the
        // body JSON or XML by its content. A blank response gives null instead of a parsed object.
        String jsonParams = JsonUtil.toJson(r);
        String result = doPost(url, headerMap, jsonParams);
        if (StringUtils.isNotBlank(result)) {
            return JsonUtil.toPojo(result, clazz);
        }
        return null;
    }

    /**
     * post,请求入参是一个form表单
     */
    public static String doPost(String url, Map<String, String> mapParams) {
        return doPost(url, null, mapParams);
    }

    /**
     * post,请求入参是一个form表单
     */
    public static String doPost(String url, Map<String, String> headerMap, Map<String, String> mapParams) {
        Call call = basePostCallForm(url, headerMap, mapParams);
        return responseBody(call, IS_BODY);
    }

    /**
     * post,请求入参是json或xml字符串
     */
    public static String doPost(String url, Map<String, String> headerMap, String jsonParams) {
        Call call = basePostCallJson(url, headerMap, jsonParams, false);
        return responseBody(call, IS_BODY);
    }

    /**
     * post,请求入参按json格式传递
     */
    public static String doPostJson(String url, Map<String, String> headerMap, String params) {
        // Passing true for isJson forces application/json even when JsonUtil.isJson would not
        // accept the text.
        Call call = basePostCallJson(url, headerMap, params, true);
        return responseBody(call, IS_BODY);
    }

    /**
     * post,请求入参是json或xml字符串
     */
    public static String doPost(String url, String params) {
        return doPost(url, null, params);
    }

    /**
     * post
     */
    public static void doPostAsync(String url, Map<String, String> headerMap, Map<String, String> mapParams, Callback callback) {
        Call call = basePostCallForm(url, headerMap, mapParams);
        call.enqueue(callback);
    }

    /**
     * post
     */
    public static void doPostAsync(String url, Map<String, String> mapParams, Callback callback) {
        doPostAsync(url, null, mapParams, callback);
    }

    /**
     * post
     * 其实okHttp内部请求RequestBody去最终都是根据一个mediaType去定义的content-type
     */
    public static void doPostAsync(String url, Map<String, String> headerMap, String jsonParams, Callback callback) {
        Call call = basePostCallJson(url, headerMap, jsonParams, false);
        call.enqueue(callback);
    }

    /**
     * post
     * 其实okHttp内部请求RequestBody去最终都是根据一个mediaType去定义的content-type
     */
    public static void doPostAsync(String url, String jsonParams, Callback callback) {
        doPostAsync(url, null, jsonParams, callback);
    }

    /**
     * Returns a new, uncached client with redirects followed. The customizer runs after the
     * defaults, so it can override any of them.
     */
    public static OkHttpClient build(boolean skipSsl, Consumer<OkHttpClient.Builder> c) {
        return build(false, skipSsl, c);
    }

    private static OkHttpClient build(boolean redirects, boolean skipSsl) {
        return build(redirects, skipSsl, null);
    }

    private static OkHttpClient build(boolean redirects, boolean skipSsl, Consumer<OkHttpClient.Builder> c) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                //设置读取超时时间
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                //设置写的超时时间
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                //设置连接超时时间
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                //设置长连接时间以及最大连接池数量
                .connectionPool(new ConnectionPool(MAX_IDLE_CONNECTION, KEEP_ALIVE_DURATION, TimeUnit.MINUTES));
        // Turning off redirect following is the only difference for the 302 client.
        if (redirects) {
            builder.followRedirects(false);
        }
        // skipSsl installs SslSocket's trust manager, socket factory and hostname verifier.
        // Otherwise a certificate pair from SslSocket.sslSocketFactory is applied when present,
        // and OkHttp's defaults stay when it is null.
        if (skipSsl) {
            X509TrustManager manager = SslSocket.trustManager();
            builder.sslSocketFactory(SslSocket.socketFactory(manager), manager)
                    .hostnameVerifier(SslSocket.hostnameVerifier());
        } else {
            ImmutablePair<SSLSocketFactory, X509TrustManager> pair = SslSocket.sslSocketFactory();
            // 如果设置了证书 https证书
            if (pair != null) {
                builder.sslSocketFactory(pair.getKey(), pair.getValue());
            }
        }
        if (c != null) {
            // 自定义配置
            c.accept(builder);
        }
        return builder.build();
    }

    /**
     * 构建请求，custom 可设置请求方法等（如 Request.Builder::delete）
     */
    public static Call buildCall(String url, Map<String, String> headerMap, Consumer<Request.Builder> custom) {
        // Without custom the builder stays a GET, which is OkHttp's default, and a method set by
        // custom replaces it. The call is made on the shared default client and is not yet
        // executed.
        Request.Builder builder = builder(url, headerMap);
        if (custom != null) {
            custom.accept(builder);
        }
        return getInstance().newCall(builder.build());
    }

    /**
     * 执行请求，type：1-响应体字符串，2-字节数组，3-响应头，4-文件名与内容
     */
    public static <T> T httpResponse(Call call, int type) {
        // Runs synchronously, and any error is logged and turned into null.
        return responseBody(call, type);
    }

    private static Call baseGetCall(String url, Map<String, String> headerMap) {
        Request request = builder(url, headerMap).build();
        return getInstance().newCall(request);
    }


    /**
     * okhttp3.post提交map参数：使用FormBody.Builder()提交
     */
    private static Call basePostCallForm(String url, Map<String, String> headerMap, Map<String, String> mapParams) {
        //以表单的形式post，用户的各种参数集合到FormBody
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // A null map sends an empty form body; entries are added in the map's iteration order.
        if (mapParams != null) {
            for (String key : mapParams.keySet()) {
                formBodyBuilder.add(key, mapParams.get(key));
            }
        }
        Request.Builder builder = builder(url, headerMap);
        builder.post(formBodyBuilder.build());
        Request request = builder.build();
        return getInstance().newCall(request);
    }

    /**
     * 传递参数为json或xml格式
     */
    private static Call basePostCallJson(String url, Map<String, String> headerMap, String params, boolean isJson) {
        // 请求内容的媒体类型
        boolean jsonRequest = isJson || JsonUtil.isJson(params);
        MediaType type;
        if (jsonRequest) {
            type = MediaType.parse("application/json");
        } else {
            type = MediaType.parse("application/xml");
        }
        assert type != null;
        type.charset(Charset.defaultCharset());
        RequestBody body = RequestBody.Companion.create(params, type);
        Request.Builder builder = builder(url, headerMap);
        builder.post(body);
        Request request = builder.build();
        return getInstance().newCall(request);
    }

    private static Request.Builder builder(String url, Map<String, String> header) {
        Request.Builder builder = new Request.Builder();
        // url throws IllegalArgumentException for a malformed URL. Because this runs before
        // responseBody, that exception reaches the caller instead of becoming null.
        builder.url(url);
        // addHeader keeps earlier values, so a name given more than once becomes several headers;
        // a null or empty map adds none.
        if (MapUtils.isNotEmpty(header)) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private static <T> T responseBody(Call call, int type) {
        // The response and its body are both closed when the block ends, so the body must be read
        // in full inside it, which string() and bytes() do.
        try (Response response = call.execute();
             ResponseBody body = response.body()) {
            Object result;
            if (type == IS_BODY) {
                result = body.string();
            } else if (type == IS_ARRAY) {
                result = body.bytes();
            } else if (type == IS_HEADER) {
                result = response.headers();
            } else {
                String fileName = FileUtil.getHeaderFileName(response);
                result = Pair.of(fileName, body.bytes());
            }
            // The result is cast to the caller's type through PojoUtil.cast, so the type code must
            // match the declared return type.
            return PojoUtil.cast(result);
        } catch (Exception e) {
            log.error("http请求错误：", e);
            return null;
        }
    }
}
