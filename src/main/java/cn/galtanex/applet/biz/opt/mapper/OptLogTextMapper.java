/*
 * Generic MyBatis-Plus mapper for OptLogText, with no custom statements.
 */
package cn.galtanex.applet.biz.opt.mapper;

import cn.galtanex.applet.biz.opt.entity.OptLogText;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

public interface OptLogTextMapper extends BaseMapper<OptLogText> {
}
