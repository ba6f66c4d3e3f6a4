/*
 * Declares MyBatis-Plus queries over login log rows. There is a paged search and an unpaged
 * search, both taking the same request bound as p, plus a bulk clean-up that returns the deleted
 * count.
 */
package cn.galtanex.applet.biz.system.mapper;

import cn.galtanex.applet.biz.system.entity.LoginInfo;
import cn.galtanex.applet.biz.system.vo.request.LoginInfoPageListRequest;
import cn.galtanex.applet.biz.system.vo.response.LoginInfoPageListResponse;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface LoginInfoMapper extends BaseMapper<LoginInfo> {

    /**
     * The tenant line interceptor is skipped, so no tenant condition is added automatically and
     * results can span tenants.
     */
    @InterceptorIgnore(tenantLine = "true")
    IPage<LoginInfoPageListResponse> selectLoginInfoPage(Page<LoginInfoPageListResponse> page, @Param("p") LoginInfoPageListRequest request);

    @InterceptorIgnore(tenantLine = "true")
    List<LoginInfoPageListResponse> list(@Param("p") LoginInfoPageListRequest request);

    /**
     * 清理登录日志
     *
     * @return int 删除记录数
     */
    int cleanLoginInfo();
}
