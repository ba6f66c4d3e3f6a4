/*
 * Persistent row of the sys_login_info table, one per login or logout attempt.
 * DefaultFrameworkLoginLogServiceImpl fills it from the client information and the attempt's
 * outcome. The two-digit code fields are strings, and every column is mapped explicitly by name.
 */
package cn.galtanex.applet.biz.system.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户登录日志表
 *
 */
@Getter
@Setter
@TableName("sys_login_info")
@Schema(name = "LoginInfo", description = "用户登录日志表")
public class LoginInfo implements Serializable {

    /**
     * With ASSIGN_ID, MyBatis-Plus generates the id on insert when it is null. insertLoginInfo
     * never sets it, so it is always generated.
     */
    @Schema(description = "日志id")
    @TableId(value = "info_id", type = IdType.ASSIGN_ID)
    private String infoId;

    @Schema(description = "用户id")
    @TableField("user_id")
    private String userId;

    @Schema(description = "登录账号")
    @TableField("account")
    private String account;

    /**
     * UserLoginCommonServiceImpl records failed logins with "00".
     */
    @Schema(description = "类型;00登录 01登出")
    @TableField("login_type")
    private String loginType;

    /**
     * Written as "00" when the attempt succeeded and "01" otherwise, from the success flag passed
     * to insertLoginInfo.
     */
    @Schema(description = "状态;00成功 01失败")
    @TableField("login_status")
    private String loginStatus;

    @Schema(description = "登录IP地址")
    @TableField("ipaddr")
    private String ipaddr;

    @Schema(description = "登录地点")
    @TableField("login_location")
    private String loginLocation;

    @Schema(description = "浏览器类型")
    @TableField("browser")
    private String browser;

    @Schema(description = "操作系统")
    @TableField("os")
    private String os;

    /**
     * insertLoginInfo abbreviates the message to at most 255 characters before saving.
     */
    @Schema(description = "提示消息")
    @TableField("msg")
    private String msg;

    /**
     * Set to the server's local time at insert, not the client's time.
     */
    @Schema(description = "访问时间")
    @TableField("login_time")
    private LocalDateTime loginTime;
}
