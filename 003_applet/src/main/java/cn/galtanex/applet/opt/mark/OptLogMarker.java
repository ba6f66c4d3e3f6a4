package cn.galtanex.applet.opt.mark;

/**
 * 操作日志记录
 *
 */
public class OptLogMarker {
}
