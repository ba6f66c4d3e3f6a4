/*
 * Binds the operation-log settings under app.opt-log, for example app.opt-log.data-log=true, plus
 * include and exclude lists for tables and columns. Lombok's @Data generates the accessors Spring
 * uses, and how the lists combine is not decided here.
 */
package cn.galtanex.applet.opt.config;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 操作日志配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "app.opt-log")
public class OptLogProperties {

    @Schema(description = "是否记录表数据的修改内容")
    private boolean dataLog;

    @Schema(description = "只记录这些表，为空时记录全部")
    private List<String> includeTables;

    @Schema(description = "不记录这些表")
    private List<String> excludeTables;

    @Schema(description = "只记录这些字段，为空时记录全部")
    private List<String> includeColumns;

    @Schema(description = "不记录这些字段")
    private List<String> excludeColumns;
}
