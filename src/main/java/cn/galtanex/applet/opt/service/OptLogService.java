package cn.galtanex.applet.opt.service;

import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.opt.module.OptLogCycleInfo;

/**
 * 操作日志记录服务
 */
public interface OptLogService {

    /**
     * 保存一次操作的日志（基本信息、数据变更、请求参数与返回值）
     *
     * @param token      用户标识
     * @param user       当前用户
     * @param cycleInfo  本次操作收集的日志信息
     * @param e          方法抛出的异常，没有为null
     * @param jsonResult 方法返回值
     */
    void saveLog(String token, LoginUserVo user, OptLogCycleInfo cycleInfo, Exception e, Object jsonResult);
}
