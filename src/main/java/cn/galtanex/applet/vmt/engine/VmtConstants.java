/*
 * Shared constants: URL templates for media servers and RTSP cameras, response-checking keys,
 * token and idle timeouts in milliseconds, keywords that flag a failing push, and a cron schedule.
 */
package cn.galtanex.applet.vmt.engine;

import java.util.List;

public interface VmtConstants {

    String SRS_API_URL = "%s/api/v1/%s";
    // 拉流地址, %1-->flvHost, %2-->streamId
    String FLV_URL = "%s/live/%s.flv";

    String FLV_SUFFIX = ".flv";

    String ZLM_DEL_URL = "%s/index/api/close_streams";
    // 获取zlm流列表
    String ZLM_LIST_URL = "%s/index/api/getMediaList";

    String RTMP_URL = "rtmp://%s/live/%s";

    // %1-->account, %2-->password, %3-->ip, %4-->port
    String RTSP_URL = "rtsp://%s:%s@%s:%d";

    String TOKEN_PREFIX = "?v=";

    /**
     * 5 minutes is 300000 ms; a token counts as valid up to that age.
     */
    long TOKEN_EXPIRED = 5 * 60 * 1000L;

    String API_KEY_NAME = "code";
    /**
     * Success is this exact string, compared case-sensitively with the response's code field.
     */
    String API_SUC = "0";

    // srs 实际使用客户端
    String SRS_CLIENT = "clients";
    // srs 活跃流地址集合 ("streams")
    String SRS_STREAMS = "streams";

    // 无客户端时流的最大空闲时间
    long VMT_OFFSET_TIME = 10 * 60 * 1000L;

    String AUTH_PREFIX = "Basic ";

    /**
     * Matched case-insensitively as substrings of process output lines.
     */
    List<String> KEEP_ALIVE_MSG = List.of("fail", "miss");

    /**
     * Six-field cron: fires at second zero of every minute.
     */
    String CLEAR_CRON = "0 0/1 * * * ?";
}
