package cn.galtanex.applet.mqtt.exception;

/**
 * 重试异常
 */
public class RetrySendException extends RuntimeException {
}
