-- Modbus 采集测试配置：网关 15020（从机 1 应答，从机 9 无应答）、网关 15021（从机 2）
DELETE FROM modbus_register;
DELETE FROM modbus_slave;
DELETE FROM modbus_bus;
DELETE FROM modbus_gateway;
INSERT INTO modbus_gateway (id, ip, port) VALUES (1, '127.0.0.1', 15020), (2, '127.0.0.1', 15021);
INSERT INTO modbus_bus (id, gateway_id, bus, poll_interval) VALUES (1, 1, 1, 1), (2, 2, 1, 1);
INSERT INTO modbus_slave (id, bus_id, slave_id, section_length, handle_service_name)
VALUES (1, 1, 1, 100, 'meterHandler'), (2, 1, 9, 100, 'meterHandler'), (3, 2, 2, 100, 'meterHandler');
INSERT INTO modbus_register (modbus_slave_id, device_id, attribute_type, register_index, register_length)
VALUES (1, 'M1', 'meter', 0, 1), (1, 'M1', 'meter', 1, 1), (1, 'M1', 'meter', 2, 1), (1, 'M1', 'meter', 3, 1), (1, 'M1', 'meter', 4, 1),
       (2, 'M9', 'meter', 0, 1),
       (3, 'M2', 'meter', 0, 1), (3, 'M2', 'meter', 1, 1), (3, 'M2', 'meter', 2, 1), (3, 'M2', 'meter', 3, 1), (3, 'M2', 'meter', 4, 1);
