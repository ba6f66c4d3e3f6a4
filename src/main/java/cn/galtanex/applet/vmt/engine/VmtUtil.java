/*
 * Builds camera RTSP source addresses and RTMP push and FLV play addresses, and issues and checks
 * the one-time tokens that guard them. withToken stores a random token in Redis under a push or
 * play key. verificationToken later finds it by that key, checks the stream and the token's age,
 * then deletes it. The fetch methods wrap HTTP calls to the media server and pass each response
 * through jsonResultData, which yields data only when the response code is "0".
 */
package cn.galtanex.applet.vmt.engine;

import cn.galtanex.applet.common.utils.HttpUtil;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.RedisUtil;
import cn.galtanex.applet.vmt.enums.BitstreamType;
import cn.galtanex.applet.vmt.enums.VdsType;
import cn.galtanex.applet.vmt.model.CallbackToken;
import cn.galtanex.applet.vmt.model.VdsPushInfo;
import cn.galtanex.applet.vmt.model.VdsResultInfo;
import cn.galtanex.applet.vmt.model.request.ZlmBaseRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VmtUtil {

    private static final Logger log = LoggerFactory.getLogger(VmtUtil.class);


    public static String rtspUrl(VdsResultInfo vds, BitstreamType type) {
        VdsType vdst = vds.getType();
        // A missing vendor type or stream type yields null rather than a partial URL.
        if (vdst == null || type == null) {
            return null;
        }
        StringBuilder url = new StringBuilder();

        String pwd = vds.getPassword();
        // Only the password is URL-encoded, so characters such as @ or : in it cannot split the
        // address. The account is inserted as is.
        if (StringUtils.isNotBlank(pwd)) {
            pwd = URLEncoder.encode(pwd, StandardCharsets.UTF_8);
        }

        url.append(String.format(VmtConstants.RTSP_URL, vds.getAccount(), pwd, vds.getIp(), vds.getPort()));
        String format = vdst.getRtsp();
        // Each vendor's path template takes different arguments: the old HK form needs encoding
        // format, channel and its own stream code; YS needs only the stream code; the others need
        // channel and code.
        if (vdst == VdsType.HK_OLD) {
            url.append(String.format(format, vds.getEncodingFormat(), vds.getChannel(), type.getHkOld()));
        } else if (vdst == VdsType.YS) {
            url.append(String.format(format, type.getCode()));
        } else {
            int bt = type.getCode();
            // 大华码流序号需减一
            if (vdst == VdsType.DH) {
                // For example, a code of 1 becomes 0 for DH.
                bt--;
            }
            url.append(String.format(format, vds.getChannel(), bt));
        }
        return url.toString();
    }

    public static String rtmpUrl(String host, String streamId, Boolean authz) {
        String url = String.format(VmtConstants.RTMP_URL, host, streamId);
        // A null authz counts as false, so no token is issued.
        if (authz != null && authz) {
            url += withToken(streamId, VmtRedisKey.RTMP_TOKEN);
        }
        return url;
    }

    public static String playUrl(VdsPushInfo vpi) {
        String playUrl = vpi.getPlayUrl();
        // The suffix is added on every call, so each play URL carries a fresh token.
        if (vpi.isFlvAuthz()) {
            playUrl += withToken(vpi.getStreamId(), VmtRedisKey.PLAY_TOKEN);
        }
        return playUrl;
    }

    /**
     * 验证token
     *
     * @param params   token参数
     * @param streamId streamId
     */
    public static boolean verificationToken(boolean publish, String params, String streamId) {
        // Dropping the leading "?" makes the search look for "v=", so "v=abc" yields the token
        // "abc".
        String token = StringUtils.substringAfter(params, VmtConstants.TOKEN_PREFIX.substring(1));
        String key = String.format(publish ? VmtRedisKey.RTMP_TOKEN : VmtRedisKey.PLAY_TOKEN, token);
        CallbackToken tokenObj = RedisUtil.getCacheObject(key);
        if (tokenObj != null) {
            boolean eqStream = Strings.CS.equals(tokenObj.getStreamId(), streamId);
            if (eqStream) {
                // The >= comparison keeps a token valid at exactly 5 minutes. Redis keeps the
                // entry for a day, but validity is judged here by age.
                boolean notExpired = tokenObj.getStartTime() + VmtConstants.TOKEN_EXPIRED >= System.currentTimeMillis();
                if (notExpired) {
                    // Deleting on success makes each token usable once. A stream mismatch or an
                    // expired token leaves the entry in place.
                    RedisUtil.deleteObject(key);
                    return true;
                }
            }
        }
        return false;
    }

    public static void fetchDelete(List<String> urlList, Map<String, String> headers) {
        if (CollectionUtils.isEmpty(urlList)) {
            return;
        }
        for (String url : urlList) {
            // One DELETE request per URL, sent in order with the same headers; the results are
            // only logged.
            Call call = HttpUtil.buildCall(url, headers, Request.Builder::delete);
            String result = HttpUtil.httpResponse(call, 1);
            log.info("delete 返回结果 {}", result);
        }
    }

    public static <T extends ZlmBaseRequest> String fetchPost(String url, T params, String key) {
        String jsonParams = JsonUtil.toJson(params);
        String jsonResult = HttpUtil.doPost(url, jsonParams);
        // Returns null unless the response code is "0".
        return jsonResultData(jsonResult, key);
    }

    public static <T> List<T> fetchGet(Pair<String, Map<String, String>> urlHeader, String key, Class<T> clazz) {
        String json = HttpUtil.doGet(urlHeader.getKey(), urlHeader.getValue());
        String data = jsonResultData(json, key);
        if (StringUtils.isNotBlank(data)) {
            return JsonUtil.toPojos(data, clazz);
        }
        // Blank or missing data gives null, not an empty list.
        return null;
    }

    /**
     * json数据转换
     * 1、校验状态码
     * 2、转出key字段值
     *
     * @param json json
     * @return data
     */
    private static String jsonResultData(String json, String key) {
        String data = null;
        if (StringUtils.isNotBlank(json)) {
            // zlm官方 code==0 表示请求成功
            String code = JsonUtil.key2Val(json, VmtConstants.API_KEY_NAME);
            // srs code==0 表示请求成功
            if (Strings.CS.equals(VmtConstants.API_SUC, code)) {
                // A blank key returns the whole response body instead of one field.
                if (StringUtils.isNotBlank(key)) {
                    // 返回某个字段数据
                    data = JsonUtil.key2Val(json, key);
                } else {
                    // 返回完整数据
                    data = json;
                }
            }
        }
        return data;
    }

    /**
     * 生成token
     *
     * @param streamId streamId
     * @param key      token对应的key
     * @return token参数
     */
    private static String withToken(String streamId, String key) {
        // 随机且不可预测的token
        String token = UUID.randomUUID().toString().replace("-", "");
        CallbackToken callbackToken = new CallbackToken();
        callbackToken.setStreamId(streamId);
        callbackToken.setToken(token);
        callbackToken.setStartTime(System.currentTimeMillis());
        // The entry is keyed by the token itself, so the verifier can find it from the URL
        // parameter alone. The one-day TTL only limits how long it is stored.
        RedisUtil.setCacheObject(String.format(key, token), callbackToken, Duration.ofDays(1));
        // The result is "?v=" followed by 32 hex characters.
        return VmtConstants.TOKEN_PREFIX + token;
    }
}
