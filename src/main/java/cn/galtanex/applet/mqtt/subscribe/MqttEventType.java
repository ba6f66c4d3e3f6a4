package cn.galtanex.applet.mqtt.subscribe;

/**
 * mqtt 订阅事件类型，对应消息 json 中的 type
 */
public enum MqttEventType implements MqttBaseEventType {

    /** 设备上报数据 */
    REPORT("report");

    private final String code;

    MqttEventType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按 code 获取类型
     *
     * @param code code
     * @return 类型，未定义返回 null
     */
    public static MqttEventType of(String code) {
        // Case-sensitive match. A null or unknown code returns null.
        for (MqttEventType e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
