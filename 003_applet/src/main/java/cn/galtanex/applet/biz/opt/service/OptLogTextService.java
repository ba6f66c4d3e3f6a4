/*
 * Generic MyBatis-Plus CRUD service for OptLogText rows, with no added methods.
 */
package cn.galtanex.applet.biz.opt.service;

import cn.galtanex.applet.biz.opt.entity.OptLogText;

import com.baomidou.mybatisplus.extension.service.IService;

public interface OptLogTextService extends IService<OptLogText> {
}
