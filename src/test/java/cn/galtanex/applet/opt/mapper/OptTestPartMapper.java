package cn.galtanex.applet.opt.mapper;

import cn.galtanex.applet.opt.OptTestPart;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.springframework.context.annotation.Profile;

/**
 * 没有 @TableName 的测试实体的 Mapper（只在 opt-test 环境）
 */
@Profile("opt-test")
public interface OptTestPartMapper extends BaseMapper<OptTestPart> {
}
