/*
 * Builds and stores the log of one finished operation: a main OptLogData record, an OptLogText
 * with parameters, result, error and diff JSON, and one OptLogTable per changed row. saveLog runs
 * asynchronously inside a transaction that rolls back on any Throwable. It copies the main info
 * and sets the status from whether an exception was passed. Only on success does it group table
 * items by entity class and run them through AnalysisMiddleware, which supplies the log id, the
 * diffs and the table rows. Because it runs on another thread, it sets the caller's user context
 * from the given user and token before saving and clears it afterwards.
 */
package cn.galtanex.applet.biz.opt.service.impl;

import cn.galtanex.applet.biz.opt.entity.OptLogData;
import cn.galtanex.applet.biz.opt.entity.OptLogTable;
import cn.galtanex.applet.biz.opt.entity.OptLogText;
import cn.galtanex.applet.biz.opt.service.OptLogDataService;
import cn.galtanex.applet.biz.opt.service.OptLogTableService;
import cn.galtanex.applet.biz.opt.service.OptLogTextService;
import cn.galtanex.applet.common.core.model.LoginUserVo;
import cn.galtanex.applet.common.holder.UserContextHolder;
import cn.galtanex.applet.common.utils.JsonUtil;
import cn.galtanex.applet.common.utils.OsUtil;
import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.opt.module.AnalysisMiddleware;
import cn.galtanex.applet.opt.module.OptLogCycleInfo;
import cn.galtanex.applet.opt.module.OptLogMain;
import cn.galtanex.applet.opt.module.OptLogTableDetail;
import cn.galtanex.applet.opt.module.OptLogTableInfo;
import cn.galtanex.applet.opt.service.OptLogService;
import cn.galtanex.applet.opt.util.OptUtil;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OptLogServiceImpl implements OptLogService {

    @Resource
    private OptLogTextService textService;

    @Resource
    private OptLogDataService logDataService;

    @Resource
    private OptLogTableService logTableService;

    @Override
    @Async
    @Transactional(rollbackFor = Throwable.class)
    public void saveLog(String token, LoginUserVo user, OptLogCycleInfo cycleInfo, Exception e, Object jsonResult) {
        OptLogMain main = cycleInfo.getMain();
        // Copies the main info onto a new record. The trace id comes from cycleInfo instead, and
        // the location is looked up from the copied IP.
        OptLogData logData = PojoUtil.copyBean(main, OptLogData.class);
        logData.setTraceId(cycleInfo.getTraceId());
        logData.setOptLocation(OsUtil.realAddressByIp(logData.getOptIp()));
        OptLogText logText = new OptLogText();
        // A passed exception gives status "01" and keeps its message; otherwise the status is
        // "00".
        if (e != null) {
            logData.setDataStatus("01");
            logText.setErrorMsg(OptUtil.substring(e.getMessage()));
        } else {
            logData.setDataStatus("00");
        }
        if (main.isSaveParams()) {
            logText.setJsonParam(main.getJsonParam());
            logText.setJsonResult(OptUtil.substring(jsonResult));
        }
        List<OptLogTableInfo> list = cycleInfo.getItems();
        List<OptLogTable> tables = null;
        // Diffs are analysed only for calls that succeeded and have at least one item. On any
        // other path logData gets no id here, tables stays null and no table rows are saved.
        if (e == null && CollectionUtils.isNotEmpty(list)) {
            // 排除异常数据的分析
            Map<Class<?>, List<OptLogTableInfo>> map = PojoUtil.groupMap(list, c -> c.getTableDetail().getClazz());
            // Items are grouped by entity class first; for example, three items from two classes
            // give a map with two keys.
            AnalysisMiddleware mom = new AnalysisMiddleware(map);
            // This one id is shared by the record, its text and every table row.
            String logId = mom.getLogId();
            logData.setId(logId);
            logText.setLogId(logId);
            // 保存所有的数据
            logText.setJsonAllDiff(OptUtil.allDiffJson(mom));
            // Registers initTableInfo, bound to this logId, as the item-to-row converter. It is
            // set before diffWithDependency and getTables are called.
            mom.setFun(t -> initTableInfo(logId, t));
            // 生成表映射关系
            OptUtil.diffWithDependency(mom, main.getTie());
            if (mom.getDiff() != null) {
                logText.setJsonDiff(JsonUtil.toJson(mom.getDiff()));
            }
            tables = mom.getTables();
        }

        // Puts the caller's user id, token and tenant into the context, so the saves below run
        // with them on this async thread.
        if (user != null) {
            UserContextHolder.setInfo(user.getId(), token, user.getTenantId());
            logData.setOptName(user.getNickName());
            logData.setDeptName(user.getDeptName());
        }
        try {
            // Table rows are inserted before the main record, all within the same transaction.
            if (CollectionUtils.isNotEmpty(tables)) {
                logTableService.saveBatch(tables);
            }
            this.logDataService.save(logData);
            // The text row is skipped when the error message, parameters and all-diff JSON are all
            // blank; jsonResult alone does not cause a save.
            if (!StringUtils.isAllBlank(logText.getErrorMsg(), logText.getJsonParam(), logText.getJsonAllDiff())) {
                // Read after logData is saved, so the failure path, which never set logId, still
                // links the text to the saved record's id.
                logText.setLogId(logData.getId());
                this.textService.save(logText);
            }
        } finally {
            // Runs in finally so the context is cleared even if a save throws, but only when it
            // was set above.
            if (user != null) {
                UserContextHolder.clear();
            }
        }
    }

    /**
     * Maps one analysed item to a table row. The item gives the id value, foreign id, mode code
     * and diff; its table detail gives the column names, table name, method id and description.
     * The row's own id is left for ASSIGN_ID.
     */
    private OptLogTable initTableInfo(String logId, OptLogTableInfo t) {
        OptLogTableDetail detail = t.getTableDetail();
        OptLogTable logTable = new OptLogTable();
        logTable.setIdValue(t.getIdValue());
        logTable.setLogId(logId);
        logTable.setIdName(detail.getIdName());
        logTable.setForeignKey(t.getForeignId());
        logTable.setForeignKeyName(detail.getForeignIdName());
        logTable.setTabName(detail.getTableName());
        logTable.setMethodId(detail.getMethodId());
        logTable.setTableDesc(detail.getTableDesc());
        logTable.setDiffMode(t.getMode().getCode());
        logTable.setJsonDiff(JsonUtil.toJson(t.getDiff()));
        return logTable;
    }
}
