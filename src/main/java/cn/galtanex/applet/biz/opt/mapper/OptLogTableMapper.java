/*
 * Generic MyBatis-Plus mapper for OptLogTable, with no custom statements.
 */
package cn.galtanex.applet.biz.opt.mapper;

import cn.galtanex.applet.biz.opt.entity.OptLogTable;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface OptLogTableMapper extends BaseMapper<OptLogTable> {
}
