/*
 * Tests IdCardUtil. idCard returns an empty message for a valid number and otherwise the message
 * of the check that failed: blank, length, digits, birth date, date range, region or check digit.
 * checkIdCard throws a CavException with a code for the same failures.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.exception.CavException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * 身份证号码校验：长度、数字、出生日期、行政区划、校验位、15位转18位
 */
class IdCardUtilTest {

    @Test
    void validNumbersPass() {
        // An empty message means the number passed every check.
        assertEquals("", IdCardUtil.idCard("11010519491231002X"));
        // 闰年2月29日
        assertEquals("", IdCardUtil.idCard("440308200002291231"));
        // 非大陆地区代码
        assertEquals("", IdCardUtil.idCard("810000199001011230"));
        // Surrounding spaces are accepted, so the input is trimmed before checking.
        assertDoesNotThrow(() -> IdCardUtil.checkIdCard(" 11010519491231002X "));
    }

    @Test
    void checkDigitAndFormatAreEnforced() {
        // This is the valid number above with only its last character changed, so only the check
        // digit fails.
        assertEquals("非法的身份证号码！", IdCardUtil.idCard("110105194912310021"));
        assertEquals("身份证号码必须是18或者15位！", IdCardUtil.idCard("11010519491231002"));
        assertEquals("身份证号码除最后一位外必须为数字！", IdCardUtil.idCard("1101051949123100AX"));
        assertEquals("身份证号码为空", IdCardUtil.idCard("  "));
        CavException e = assertThrows(CavException.class, () -> IdCardUtil.checkIdCard("110105194912310021"));
        assertEquals("BIZ000100033", e.getCode());
    }

    @Test
    void birthDateAndRegionAreChecked() {
        // 非闰年2月29日
        assertEquals("身份证出生日期不正确！", IdCardUtil.idCard("440308199902291231"));
        // Month 13 is rejected as a bad birth date.
        assertEquals("身份证出生日期不正确！", IdCardUtil.idCard("110105194913310021"));
        assertEquals("出生日期超出日期范围！", IdCardUtil.idCard("110105299901010010"));
        // A region code starting with 99 is not in the accepted list.
        assertEquals("未定义的行政区划代码！", IdCardUtil.idCard("990105194912310023"));
    }

    @Test
    void fifteenDigitNumbersAreConvertedWithCheckDigit() {
        // The 15-digit form gains "19" after the six-digit region code plus a computed check
        // digit. It is also accepted by idCard directly.
        assertEquals("11010519491231002X", IdCardUtil.idCard15To18("110105491231002"));
        assertEquals("", IdCardUtil.idCard("110105491231002"));
        // An input that is already 18 digits gives an empty result.
        assertEquals("", IdCardUtil.idCard15To18("11010519491231002X"));
    }
}
