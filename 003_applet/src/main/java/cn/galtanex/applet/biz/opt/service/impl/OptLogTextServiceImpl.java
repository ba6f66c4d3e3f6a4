/*
 * Spring-managed MyBatis-Plus service for OptLogText. Inherited operations such as save run
 * through the OptLogTextMapper given as a type parameter.
 */
package cn.galtanex.applet.biz.opt.service.impl;

import cn.galtanex.applet.biz.opt.entity.OptLogText;
import cn.galtanex.applet.biz.opt.mapper.OptLogTextMapper;
import cn.galtanex.applet.biz.opt.service.OptLogTextService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OptLogTextServiceImpl extends ServiceImpl<OptLogTextMapper, OptLogText> implements OptLogTextService {
    @Resource
    private OptLogTextMapper mapper;
}
