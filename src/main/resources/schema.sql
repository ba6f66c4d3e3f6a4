-- 表结构（每次启动执行，保持幂等）

CREATE TABLE IF NOT EXISTS sys_dict_data (
    id              VARCHAR(32)  NOT NULL PRIMARY KEY,
    dict_sort       INT,
    dict_label      VARCHAR(128),
    dict_json_label VARCHAR(1024),
    dict_value      VARCHAR(128),
    pater_value     VARCHAR(128),
    dict_type       VARCHAR(128),
    third_mapping   VARCHAR(128),
    css_class       VARCHAR(128),
    list_class      VARCHAR(128),
    dict_default    CHAR(1),
    data_status     CHAR(2) DEFAULT '00',
    created_time    DATETIME,
    created_by      VARCHAR(64),
    updated_time    DATETIME,
    updated_by      VARCHAR(64)
);

-- 按月动态表示例原表（app.mt.tables[].tm），每月的表按其结构创建为 sys_mt_example_年月
CREATE TABLE IF NOT EXISTS sys_mt_example (
    id           BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    content      VARCHAR(255),
    created_time DATETIME
);

-- Modbus 采集配置：网关 → 总线 → 从机 → 寄存器
CREATE TABLE IF NOT EXISTS modbus_gateway (
    id   BIGINT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ip   VARCHAR(64) NOT NULL,
    port INT         NOT NULL DEFAULT 502
);

CREATE TABLE IF NOT EXISTS modbus_bus (
    id            BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    gateway_id    BIGINT NOT NULL,
    bus           INT    NOT NULL,
    poll_interval BIGINT
);

CREATE TABLE IF NOT EXISTS modbus_slave (
    id                  BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    bus_id              BIGINT NOT NULL,
    slave_id            INT    NOT NULL,
    section_length      INT    NOT NULL DEFAULT 100,
    handle_service_name VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS modbus_register (
    id              BIGINT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
    modbus_slave_id BIGINT      NOT NULL,
    device_id       VARCHAR(64) NOT NULL,
    attribute_type  VARCHAR(64),
    register_index  INT         NOT NULL,
    register_length INT         NOT NULL DEFAULT 1
);

-- 操作日志：一次 @OptLog 接口调用一条
CREATE TABLE IF NOT EXISTS sys_opt_log_data (
    id             VARCHAR(64)  NOT NULL PRIMARY KEY,
    trace_id       VARCHAR(64),
    title          VARCHAR(255),
    module_name    VARCHAR(255),
    method_name    VARCHAR(512),
    business_type  CHAR(2),
    request_method VARCHAR(16),
    opt_type       CHAR(2),
    opt_name       VARCHAR(128),
    dept_name      VARCHAR(128),
    opt_url        VARCHAR(1024),
    opt_ip         VARCHAR(128),
    opt_location   VARCHAR(255),
    data_status    CHAR(2),
    tenant_id      VARCHAR(64),
    created_time   DATETIME,
    created_by     VARCHAR(64),
    updated_time   DATETIME,
    updated_by     VARCHAR(64),
    INDEX idx_opt_log_data_time (created_time)
);

-- 操作日志：每条被修改的记录一条
CREATE TABLE IF NOT EXISTS sys_opt_log_table (
    id               VARCHAR(64) NOT NULL PRIMARY KEY,
    log_id           VARCHAR(64),
    id_value         VARCHAR(128),
    id_name          VARCHAR(128),
    foreign_key      VARCHAR(128),
    foreign_key_name VARCHAR(128),
    tab_name         VARCHAR(128),
    method_id        VARCHAR(512),
    table_desc       VARCHAR(255),
    diff_mode        CHAR(2),
    json_diff        LONGTEXT,
    created_time     DATETIME,
    created_by       VARCHAR(64),
    updated_time     DATETIME,
    updated_by       VARCHAR(64),
    INDEX idx_opt_log_table_log (log_id),
    INDEX idx_opt_log_table_id (id_value),
    INDEX idx_opt_log_table_fk (foreign_key)
);

-- 操作日志：请求参数、返回值、错误信息与修改对比
CREATE TABLE IF NOT EXISTS sys_opt_log_text (
    id            VARCHAR(64) NOT NULL PRIMARY KEY,
    log_id        VARCHAR(64),
    json_param    TEXT,
    json_result   TEXT,
    error_msg     TEXT,
    json_all_diff LONGTEXT,
    json_diff     LONGTEXT,
    created_time  DATETIME,
    created_by    VARCHAR(64),
    updated_time  DATETIME,
    updated_by    VARCHAR(64),
    INDEX idx_opt_log_text_log (log_id)
);

-- 用户登录日志：登录、登出、踢出
CREATE TABLE IF NOT EXISTS sys_login_info (
    info_id        VARCHAR(32)  NOT NULL PRIMARY KEY,
    user_id        VARCHAR(64),
    account        VARCHAR(512),
    login_type     CHAR(2),
    login_status   CHAR(2),
    ipaddr         VARCHAR(128),
    login_location VARCHAR(255),
    browser        VARCHAR(64),
    os             VARCHAR(64),
    msg            VARCHAR(255),
    login_time     DATETIME,
    INDEX idx_login_info_time (login_time)
);

-- 租户：租户信息每天刷新到缓存（app.tenant.enable）
CREATE TABLE IF NOT EXISTS sys_tenant (
    tenant_id     VARCHAR(64)  NOT NULL PRIMARY KEY,
    tenant_name   VARCHAR(128),
    tenant_status CHAR(2) DEFAULT '00',
    expire_time   DATETIME,
    created_time  DATETIME,
    created_by    VARCHAR(64),
    updated_time  DATETIME,
    updated_by    VARCHAR(64)
);
