/*
 * Generic MyBatis-Plus CRUD service for OptLogTable rows, with no added methods.
 */
package cn.galtanex.applet.biz.opt.service;

import cn.galtanex.applet.biz.opt.entity.OptLogTable;

import com.baomidou.mybatisplus.extension.service.IService;

public interface OptLogTableService extends IService<OptLogTable> {
}
