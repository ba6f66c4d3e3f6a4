/*
 * Request body for clearing operation logs, chosen by log id, business id, a date cutoff, or a
 * clear-all flag.
 */
package cn.galtanex.applet.biz.opt.vo.request;

import cn.galtanex.applet.common.utils.DateUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class OptLogClearRequest {
    @Schema(description = "日志id")
    private String id;

    @Schema(description = "业务id")
    private String bizId;

    @Schema(description = "删除这个日期之前的所有数据 yyyy-MM-dd")
    private String beforeTime;
    /**
     * Hidden from JSON, so clients give the cutoff only as beforeTime text.
     */
    @JsonIgnore
    private LocalDateTime bendt;

    @Schema(description = "其他条件不传，此参数生效")
    private boolean clearAll;

    public LocalDateTime getBendt() {
        if (StringUtils.isNotBlank(beforeTime)) {
            // A yyyy-MM-dd value becomes that day at 23:59:59.999999999, so the whole named day is
            // covered; a non-blank beforeTime always overrides bendt.
            return DateUtil.parseDate(beforeTime).atTime(LocalTime.MAX);
        }
        return bendt;
    }
}
