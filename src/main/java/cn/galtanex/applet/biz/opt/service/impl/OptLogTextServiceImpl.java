package cn.galtanex.applet.biz.opt.service.impl;

import cn.galtanex.applet.biz.opt.entity.OptLogText;
import cn.galtanex.applet.biz.opt.mapper.OptLogTextMapper;
import cn.galtanex.applet.biz.opt.service.OptLogTextService;

import com.baomidou.mybatisplus.spring.service.impl.ServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 操作数据日志数据记录
 */
@Service
public class OptLogTextServiceImpl extends ServiceImpl<OptLogTextMapper, OptLogText> implements OptLogTextService {}
