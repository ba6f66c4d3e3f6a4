/*
 * Spring-managed MyBatis-Plus service for OptLogTable. Inherited operations such as the saveBatch
 * used when saving a log run through the OptLogTableMapper given as a type parameter.
 */
package cn.galtanex.applet.biz.opt.service.impl;

import cn.galtanex.applet.biz.opt.entity.OptLogTable;
import cn.galtanex.applet.biz.opt.mapper.OptLogTableMapper;
import cn.galtanex.applet.biz.opt.service.OptLogTableService;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class OptLogTableServiceImpl extends ServiceImpl<OptLogTableMapper, OptLogTable> implements OptLogTableService {
    @Resource
    private OptLogTableMapper mapper;
}
