package cn.galtanex.applet.vmt.model;

import cn.galtanex.applet.vmt.enums.VdsType;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 摄像头信息
 */
public class VdsResultInfo {

    @Schema(description = "厂商类型")
    private VdsType type;
    @Schema(description = "账号")
    private String account;
    @Schema(description = "密码")
    private String password;
    @Schema(description = "ip")
    private String ip;
    /**
     * Defaults to 554 when not configured; a binding that supplies null replaces the default with
     * null.
     */
    @Schema(description = "rtsp端口")
    private Integer port = 554;
    /**
     * Only the HK_OLD template has a slot for the encoding, so other types leave this unused.
     */
    @Schema(description = "编码格式（海康老版本），如 h264")
    private String encodingFormat;
    /**
     * Defaults to channel 1. It fills the channel slot of the HK_OLD, HK and DH templates; the YS
     * template has no channel slot.
     */
    @Schema(description = "通道")
    private Integer channel = 1;

    public VdsType getType() {
        return type;
    }

    public void setType(VdsType type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getEncodingFormat() {
        return encodingFormat;
    }

    public void setEncodingFormat(String encodingFormat) {
        this.encodingFormat = encodingFormat;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }
}
