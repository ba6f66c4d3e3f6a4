package cn.galtanex.applet.modbus.util;

import cn.galtanex.applet.common.utils.PojoUtil;
import cn.galtanex.applet.modbus.model.ReadBySection;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModbusUtil {

    private static final int SIXTEEN = 16;
    private static final int LOW_WORD_MASK = 0x0000ffff;

    private static final Logger log = LoggerFactory.getLogger(ModbusUtil.class);

    private ModbusUtil() {

    }

    /**
     * 生成key
     *
     * @param ip ip
     * @param args 用 - 连接在 ip 后的其他参数
     * @return 生成的Key
     */
    public static String modbusKey(String ip, Object... args) {
        // Example: modbusKey("a.b", 502, 1) returns "a-b-502-1".
        StringBuilder key = new StringBuilder();
        key.append(Strings.CS.replace(ip, ".", "-"));
        for (Object value : args) {
            key.append("-").append(value);
        }
        return key.toString();
    }

    /**
     * 将数据按照指定的分段分割。
     *
     * @param indexList 索引列表
     * @param length 字长
     * @param sectionLength 分段长度
     * @return 返回一个列表，其中每个段由起始寄存器索引和段长度组成。
     */
    public static List<ReadBySection> section(List<Integer> indexList, int length, int sectionLength) {
        // Offset 0 and multiple 1, so section starts equal the register indexes.
        return ModbusUtil.sectionByIndex(indexList, 0, length, 1, sectionLength);
    }

    /**
     *
     * 将数据按照指定的分段分割。
     * 可以用倍率来造出更多数据，这样有需要翻倍读取指令的就可以多生成一些。
     *
     * @param indexList 寄存器索引列表
     * @param offset 地址偏移，部分情况下读写地址不一样会有固定的偏移量，由这个可以修正
     * @param length 字长，例如高低字节
     * @param multiple 倍率，生成的分段寄存器索引=indexList*multiple+offset
     * @param sectionLength 分段长度
     * @return 返回一个列表，其中每个段由起始寄存器索引和段长度组成。
     */
    public static List<ReadBySection> sectionByIndex(List<Integer> indexList, int offset, int length, int multiple,
        int sectionLength) {
        // 对寄存器索引进行排序，以便后续操作
        indexList.sort(Integer::compareTo);
        // 初始化分段列表，用于存储最终的分段结果
        List<ReadBySection> sectionList = new ArrayList<>();
        // 计算第一个分段的起始地址，考虑到偏移和字节长度
        int groupStart = indexList.get(0) * multiple + offset;
        // 初始化第一个分段的长度
        int groupLength = length;

        // 遍历寄存器索引列表，合并连续的寄存器为一个分段
        for (int i = 1, j = indexList.size(); i < j; i++) {
            // 检查当前寄存器是否与前一个寄存器连续，且加上当前寄存器长度后不超过最大分段长度
            boolean isContinuous = indexList.get(i) == (indexList.get(i - 1) + length);
            // indexList must not be empty, and it is sorted in place. Continuity is checked on the
            // raw indexes. Example: indexes [1,2,3,7], length 1, sectionLength 2 give sections
            // (1,2), (3,1), (7,1).
            if (isContinuous && (groupLength + length) <= sectionLength) {
                // 如果连续，更新分段长度
                groupLength += length;
            } else {
                // 如果不连续，创建一个新的分段并添加到列表中，然后重置分段起始地址和长度
                sectionList.add(new ReadBySection(groupStart, groupLength));
                // Only the start address is mapped. Example: index 7 with multiple 2 and offset 1
                // gives 15. The length is not multiplied.
                groupStart = indexList.get(i) * multiple + offset;
                groupLength = length;
            }
        }
        // 将最后一个分段添加到列表中
        sectionList.add(new ReadBySection(groupStart, groupLength));
        // 对分段列表进行排序，以便按照起始地址升序排列
        sectionList.sort(Comparator.comparing(ReadBySection::startAddr));
        // 返回最终的分段列表
        return sectionList;
    }

    /**
     * 除后保留三位小数
     *
     * @param a 被除数
     * @param b 除数
     * @return 除结果
     */
    public static BigDecimal div(BigDecimal a, BigDecimal b) {
        // Three decimals, HALF_UP. A zero divisor throws ArithmeticException.
        return a.divide(b, 3, RoundingMode.HALF_UP);
    }

    /**
     * 为空取默认值
     *
     * @param value 值
     * @param defaultValue 默认值
     * @return 值
     */
    public static <T> T defaultValue(T value, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * 为空取默认值 600
     *
     * @param value 值
     * @return 值
     */
    public static <T> T defaultTen(T value) {
        // Null becomes 600.
        return PojoUtil.cast(ModbusUtil.defaultValue(value, 600));
    }

    /**
     * 高低位，默认除十
     */
    public static BigDecimal highLow(int high, int low) {
        // Divisor 10.
        return highLow(high, low, 10.0F);
    }

    /**
     * 高低位
     *
     * @param high 高位
     * @param low 低位
     * @param divisor 除数
     * @return 结果
     */
    public static BigDecimal highLow(int high, int low, float divisor) {
        try {
            // When both words are zero or negative the result is null, so a true 0.0 reading also
            // returns null.
            if (high <= 0 && low <= 0) {
                return null;
            }
            // 将高位和低位合并
            int combinedValue = (high << SIXTEEN) | (low & LOW_WORD_MASK);
            // 从合并后的值中提取 float
            float floatValue = Float.intBitsToFloat(combinedValue);
            // 应用除数
            float actualValue = floatValue / divisor;
            // The words are read as float bits, high word first. Example: high 0x3F80 and low 0
            // give 1.0f, which divided by 10 is 0.100. NaN or infinity makes valueOf throw, which
            // is caught and returns null.
            return BigDecimal.valueOf(actualValue).setScale(3, RoundingMode.HALF_UP);
        } catch (Exception e) {
            log.error("计算高低错误，高位：{}, 低位:{}, {}", high, low, e.getMessage());
            return null;
        }
    }

    /**
     * 无符号转换
     *
     * @param input 输入的整数
     */
    public static BigDecimal unsigned(int input) {
        // Keeps only the low 16 bits. Example: -1 gives 65535.
        int unsigned = input & LOW_WORD_MASK;
        return BigDecimal.valueOf(unsigned);
    }

    /**
     * 有符号转换
     *
     * @param input 输入的整数
     */
    public static BigDecimal signed(Integer input) {
        // Keeps the low 16 bits as two's complement. Example: 65535 gives -1 and 32768 gives
        // -32768.
        short s = input.shortValue();
        return BigDecimal.valueOf(s);
    }
}
