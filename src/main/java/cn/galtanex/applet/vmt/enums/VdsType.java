/*
 * RTSP path templates per camera type, filled by String.format; %d slots need integers, so for
 * example HK with channel "1" and code 2 gives "/Streaming/Channels/102".
 */
package cn.galtanex.applet.vmt.enums;

/**
 * 摄像头厂商类型，rtsp为拼接在 rtsp://账号:密码@ip:端口 后的路径格式
 */
public enum VdsType {
    /**
     * 海康（老版本），%1-->编码格式，%2-->通道，%3-->码流名称
     */
    HK_OLD("/%s/ch%s/%s/av_stream"),
    /**
     * 海康，%1-->通道，%2-->码流序号
     */
    HK("/Streaming/Channels/%s0%d"),
    /**
     * 萤石，%1-->码流序号
     */
    YS("/Streaming/Channels/10%d"),
    /**
     * 大华，%1-->通道，%2-->码流序号（从0开始）
     */
    DH("/cam/realmonitor?channel=%s&subtype=%d");

    private final String rtsp;

    VdsType(String rtsp) {
        this.rtsp = rtsp;
    }

    public String getRtsp() {
        return rtsp;
    }
}
