/*
 * Login-log service for paged and unpaged queries, deletion by id and a full cleanup. The queries
 * go straight to the mapper, and full cleanup is handed to LogCleanupAsync with a callback that
 * runs the mapper's cleanup statement.
 */
package cn.galtanex.applet.biz.system.service.impl;

import cn.galtanex.applet.biz.framework.cleanup.LogCleanupAsync;
import cn.galtanex.applet.biz.system.entity.LoginInfo;
import cn.galtanex.applet.biz.system.mapper.LoginInfoMapper;
import cn.galtanex.applet.biz.system.service.LoginInfoService;
import cn.galtanex.applet.biz.system.vo.request.LoginInfoPageListRequest;
import cn.galtanex.applet.biz.system.vo.response.LoginInfoPageListResponse;
import cn.galtanex.applet.common.core.base.BasePageResponse;
import cn.galtanex.applet.common.core.base.PagingRequest;
import cn.galtanex.applet.common.utils.MsgUtil;

import com.baomidou.mybatisplus.spring.service.impl.ServiceImpl;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 用户登录日志Service实现
 *
 */
@Service
public class LoginInfoServiceImpl extends ServiceImpl<LoginInfoMapper, LoginInfo> implements LoginInfoService {

    @Resource
    private LogCleanupAsync logCleanupAsync;

    @Override
    public BasePageResponse<List<LoginInfoPageListResponse>> selectLoginInfoPage(PagingRequest p, LoginInfoPageListRequest request) {
        return MsgUtil.page(p, request, baseMapper::selectLoginInfoPage);
    }

    @Override
    public List<LoginInfoPageListResponse> list(LoginInfoPageListRequest request) {
        return baseMapper.list(request);
    }

    @Override
    public int deleteLoginInfoByIds(List<String> loginIds) {
        // Returns the number of rows actually deleted, which can be lower than the number of ids
        // given.
        return baseMapper.deleteByIds(loginIds);
    }

    /**
     * 分批删除全部登录日志（异步）
     */
    @Override
    public void cleanLoginInfo() {
        // The callback ignores its argument, runs cleanLoginInfo each time it is called and widens
        // the int row count to long.
        logCleanupAsync.logCleanup("登录", 3, null, p -> (long) baseMapper.cleanLoginInfo());
    }
}
