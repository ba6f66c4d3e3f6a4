/*
 * Push settings bound from configuration: the ffmpeg executable, the RTMP target that pushes go
 * to, the HTTP-FLV prefix that viewers play from, and whether each side carries a callback token.
 * It also holds optional access to a media server's HTTP API, chosen by ssType and authenticated
 * by voucher.
 */
package cn.galtanex.applet.vmt.model;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 推流配置
 */
public class VmtProperties {

    @Schema(description = "ffmpeg可执行命令（路径）")
    private String exeCmd;
    @Schema(description = "rtmp推流地址（host:port）")
    private String rtmpHost;
    /**
     * Boxed, so it may be null when unset; code reading it has to treat null as either true or
     * false on its own terms.
     */
    @Schema(description = "推流是否携带token（流媒体服务回调校验）")
    private Boolean rtmpAuthz;
    @Schema(description = "http-flv播放地址前缀，如 http://host:port")
    private String flvHost;
    /**
     * Read once into VdsPushInfo.isFlvAuthz at construction, where null counts as false.
     */
    @Schema(description = "播放地址是否携带token（流媒体服务回调校验）")
    private Boolean flvAuthz;
    @Schema(description = "是否输出ffmpeg全部日志")
    private Boolean debug;
    @Schema(description = "流媒体服务接口地址，为空时不调用流媒体服务")
    private String apiHost;
    /**
     * Kept as a string. SsType.ofType maps it case-insensitively, so "zlm" gives ZLM, and it
     * returns null for any unknown name.
     */
    @Schema(description = "流媒体服务类型：SRS、ZLM")
    private String ssType;
    @Schema(description = "流媒体服务接口凭证：SRS为 用户名:密码，ZLM为secret")
    private String voucher;

    public String getExeCmd() {
        return exeCmd;
    }

    public void setExeCmd(String exeCmd) {
        this.exeCmd = exeCmd;
    }

    public String getRtmpHost() {
        return rtmpHost;
    }

    public void setRtmpHost(String rtmpHost) {
        this.rtmpHost = rtmpHost;
    }

    public Boolean getRtmpAuthz() {
        return rtmpAuthz;
    }

    public void setRtmpAuthz(Boolean rtmpAuthz) {
        this.rtmpAuthz = rtmpAuthz;
    }

    public String getFlvHost() {
        return flvHost;
    }

    public void setFlvHost(String flvHost) {
        this.flvHost = flvHost;
    }

    public Boolean getFlvAuthz() {
        return flvAuthz;
    }

    public void setFlvAuthz(Boolean flvAuthz) {
        this.flvAuthz = flvAuthz;
    }

    public Boolean getDebug() {
        return debug;
    }

    public void setDebug(Boolean debug) {
        this.debug = debug;
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public String getSsType() {
        return ssType;
    }

    public void setSsType(String ssType) {
        this.ssType = ssType;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }
}
