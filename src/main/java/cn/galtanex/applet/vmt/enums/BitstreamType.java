/*
 * Main and sub stream choices, each giving the number that is appended to a device id to form a
 * streamId, and the stream name that old-style RTSP paths use.
 */
package cn.galtanex.applet.vmt.enums;

/**
 * 码流类型
 */
public enum BitstreamType {
    /**
     * 主码流
     */
    MAIN(1, "main"),
    /**
     * 子码流
     */
    SUB(2, "sub");

    /**
     * 码流序号，拼接在设备id后作为streamId
     */
    private final int code;
    /**
     * 海康老版本rtsp地址中的码流名称
     */
    private final String hkOld;

    BitstreamType(int code, String hkOld) {
        this.code = code;
        this.hkOld = hkOld;
    }

    /**
     * VdsPushInfo concatenates this without a separator, so device "cam7" with SUB gives streamId
     * "cam72".
     */
    public int getCode() {
        return code;
    }

    public String getHkOld() {
        return hkOld;
    }
}
