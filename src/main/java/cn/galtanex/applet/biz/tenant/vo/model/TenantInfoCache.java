/*
 * Serializable tenant snapshot stored as a value in the Redis tenant hash, holding ID, name,
 * status code and expiry time, with accessors generated by Lombok.
 */
package cn.galtanex.applet.biz.tenant.vo.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * 租户缓存信息
 *
 */
@Getter
@Setter
public class TenantInfoCache implements Serializable {

    @Schema(description = "租户ID")
    private String tenantId;

    @Schema(description = "租户名称")
    private String tenantName;

    @Schema(description = "状态;00正常 01停用")
    private String tenantStatus;

    @Schema(description = "到期时间")
    private LocalDateTime expireTime;
}
