package cn.galtanex.applet.vmt.model.cb;

/**
 * srs 播放回调（on_play）参数，字段与推流回调相同
 */
public class SrsCallbackPlay extends SrsCallbackPublish {
}
