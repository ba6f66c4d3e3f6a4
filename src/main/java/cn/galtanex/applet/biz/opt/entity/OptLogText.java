/*
 * Maps one row of sys_opt_log_text, which holds the bulky text parts of an operation log record:
 * the request and result JSON, the error message and two JSON diffs. MyBatis-Plus assigns the id
 * on insert (ASSIGN_ID) when it is unset.
 */
package cn.galtanex.applet.biz.opt.entity;

import cn.galtanex.applet.common.core.base.BaseEntity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@TableName(value = "sys_opt_log_text")
@EqualsAndHashCode(callSuper = true)
@Schema(name = "OptLogText", description = "操作数据日志数据记录")
public class OptLogText extends BaseEntity {
    private static final long serialVersionUID = 1L;

    @Schema(description = "主键id")
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private String id;
    /**
     * OptLogServiceImpl.saveLog sets this from the saved OptLogData id just before inserting, so
     * each text row points at its log record.
     */
    @Schema(description = "日志id")
    @TableField(value = "log_id")
    private String logId;
    @Schema(description = "请求参数")
    @TableField(value = "json_param")
    private String jsonParam;
    @Schema(description = "返回参数")
    @TableField(value = "json_result")
    private String jsonResult;
    @Schema(description = "错误消息")
    @TableField(value = "error_msg")
    private String errorMsg;
    /**
     * saveLog fills this from OptUtil.allDiffJson only when the operation succeeded and captured
     * table items.
     */
    @Schema(description = "所有的对比数据")
    @TableField(value = "json_all_diff")
    private String jsonAllDiff;
    /**
     * saveLog sets this only when the computed diff is non-null, so it can stay empty even when
     * jsonAllDiff is filled.
     */
    @Schema(description = "对比后的数据")
    @TableField(value = "json_diff")
    private String jsonDiff;
}
