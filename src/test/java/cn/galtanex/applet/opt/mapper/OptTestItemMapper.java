package cn.galtanex.applet.opt.mapper;

import cn.galtanex.applet.common.annotation.OptIgnore;
import cn.galtanex.applet.opt.OptTestItem;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;
import org.springframework.context.annotation.Profile;

/**
 * 测试实体的 Mapper（只在 opt-test 环境）
 */
@Profile("opt-test")
public interface OptTestItemMapper extends BaseMapper<OptTestItem> {

    @OptIgnore
    @Update("update opt_test_item set name = #{name} where id = #{id}")
    int rename(@Param("id") String id, @Param("name") String name);
}
