package cn.galtanex.applet.biz.system.service;

import cn.galtanex.applet.biz.system.entity.LoginInfo;
import cn.galtanex.applet.biz.system.vo.request.LoginInfoPageListRequest;
import cn.galtanex.applet.biz.system.vo.response.LoginInfoPageListResponse;
import cn.galtanex.applet.common.core.base.BasePageResponse;
import cn.galtanex.applet.common.core.base.PagingRequest;

import com.baomidou.mybatisplus.spring.service.IService;

import java.util.List;

/**
 * 用户登录日志Service接口
 *
 */
public interface LoginInfoService extends IService<LoginInfo> {

    /**
     * 系统访问记录分页
     */
    BasePageResponse<List<LoginInfoPageListResponse>> selectLoginInfoPage(PagingRequest p, LoginInfoPageListRequest request);

    /**
     * 查询系统访问日志列表
     *
     * @param request 访问日志对象
     * @return 访问日志集合
     */
    List<LoginInfoPageListResponse> list(LoginInfoPageListRequest request);

    /**
     * 批量删除系统访问日志
     */
    int deleteLoginInfoByIds(List<String> loginIds);

    /**
     * 清理登录日志
     *
     */
    void cleanLoginInfo();
}
