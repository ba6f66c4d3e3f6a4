package cn.galtanex.applet.biz.opt.service;

import cn.galtanex.applet.biz.opt.entity.OptLogText;

import com.baomidou.mybatisplus.spring.service.IService;

/**
 * 操作数据日志数据记录
 */
public interface OptLogTextService extends IService<OptLogText> {}
