package cn.galtanex.applet.biz.opt.service;

import cn.galtanex.applet.biz.opt.entity.OptLogTable;

import com.baomidou.mybatisplus.spring.service.IService;

/**
 * 数据日志操作表记录
 */
public interface OptLogTableService extends IService<OptLogTable> {}
