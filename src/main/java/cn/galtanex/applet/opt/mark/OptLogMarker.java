package cn.galtanex.applet.opt.mark;

import org.springframework.stereotype.Component;

/**
 * 操作日志记录
 *
 */
@Component
public class OptLogMarker {
}
