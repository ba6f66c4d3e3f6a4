/*
 * Serializable page row for log entries looked up by business id. The raw difference JSON string
 * stays out of the response through @JsonIgnore, so clients receive only the structured diff
 * table. Lombok @Data generates the accessors, and createdTime is written as yyyy-MM-dd HH:mm:ss.
 */
package cn.galtanex.applet.biz.opt.vo.response;

import cn.galtanex.applet.opt.module.OptLogDiffTable;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 操作日志记录 分页返回参数
 */
@Data
public class OptLogDataByBizIdPageResponse implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * 日志主键
     */
    @Schema(description = "日志主键")
    private String logId;

    /**
     * 差异信息，原json的字符串值
     */
    @JsonIgnore
    private String jsonDiff;

    /**
     * 差异信息
     */
    @Schema(description = "差异信息")
    private OptLogDiffTable diff;

    /**
     * 创建时间
     */
    @Schema(description = "创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createdTime;

}
