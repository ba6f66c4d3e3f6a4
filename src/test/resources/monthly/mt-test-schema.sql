-- 测试用第二张按月原表（drop-time 为 0 的情况）
CREATE TABLE IF NOT EXISTS sys_mt_example_b (
    id      BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    content VARCHAR(255)
);
