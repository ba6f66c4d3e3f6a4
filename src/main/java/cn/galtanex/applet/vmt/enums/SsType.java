package cn.galtanex.applet.vmt.enums;

/**
 * 流媒体服务类型
 */
public enum SsType {
    /**
     * SRS
     */
    SRS,
    /**
     * ZLMediaKit
     */
    ZLM;

    /**
     * 按名称（不区分大小写）取类型
     *
     * @param type 类型名称
     * @return 类型，未匹配时为null
     */
    public static SsType ofType(String type) {
        for (SsType t : values()) {
            // "srs" and "Srs" both match SRS. Null or unknown names return null.
            if (t.name().equalsIgnoreCase(type)) {
                return t;
            }
        }
        return null;
    }
}
