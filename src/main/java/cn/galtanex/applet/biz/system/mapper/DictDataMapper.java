package cn.galtanex.applet.biz.system.mapper;

import cn.galtanex.applet.biz.system.entity.DictData;
import cn.galtanex.applet.biz.system.vo.request.DictDataPageRequest;
import cn.galtanex.applet.common.core.model.DictDataVo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 字典数据表 Mapper
 *
 */
public interface DictDataMapper extends BaseMapper<DictData> {

    /**
     * 字典编码缓存列表
     * @return 结果
     */
    List<DictDataVo> dictCache();

    /**
     * 字典编码分页
     * @param page 分页参数
     * @param p 筛选条件
     * @return 结果
     */
    IPage<DictData> pageDictData(Page<DictData> page, @Param("p") DictDataPageRequest p);
}
