package cn.galtanex.applet.biz.opt.service.impl;

import cn.galtanex.applet.biz.opt.entity.OptLogTable;
import cn.galtanex.applet.biz.opt.mapper.OptLogTableMapper;
import cn.galtanex.applet.biz.opt.service.OptLogTableService;

import com.baomidou.mybatisplus.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 数据日志操作表记录
 */
@Service
public class OptLogTableServiceImpl extends ServiceImpl<OptLogTableMapper, OptLogTable> implements OptLogTableService {}
