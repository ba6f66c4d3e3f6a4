package cn.galtanex.applet.modbus.model;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 寄存器分段读取信息
 *
 * @param startAddr 起始地址
 * @param length 读取的数量 长度
 */
public record ReadBySection(
        @Schema(description = "起始地址") int startAddr,
        @Schema(description = "读取的数量 长度") int length
) {

}
