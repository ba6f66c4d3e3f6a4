/*
 * Validates identity-card numbers of 15 or 18 characters and reports problems as message strings.
 * idCard trims the input and checks its length and digits. It then converts a 15-digit number to
 * 18 digits with idCard15To18, and isIdCard checks the birth date, the six-digit area prefix and
 * the check character computed by powerStr. An empty string means valid, and checkIdCard turns any
 * other message into a CavException.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.exception.CavException;

import java.time.LocalDate;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 身份证号码工具类
 */
public class IdCardUtil {

    private IdCardUtil() {

    }

    /**
     * 身份证号码校验
     *
     * @param idCardNum 证件号码
     */
    public static void checkIdCard(String idCardNum) {
        // Every failure raises the same error code, so the caller never sees which check failed.
        String msg = IdCardUtil.idCard(idCardNum);
        if (StringUtils.isNotBlank(msg)) {
            throw new CavException("BIZ000100033");
        }
    }

    private static final String REGEX = "([1|6][1-5]|2[1-3]|3[1-7]|4[1-6]|5[0-4])([0-2][0-9]|[3-5][0-4]|90)([0-5|7-9][0-9])";
    // 非大陆地区的行政区划代码
    private static final String NON_MAINLAND_REGEX = "(?:8[123]0{4}|9[1-5][0-7]\\d{3})";
    private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final int LEN_15 = 15;
    private static final int LEN_18 = 18;
    // 正则表达式验证
    private static final String DIGITAL_REGEX = "^[0-9]*$";

    /**
     * 身份证号码校验
     *
     * @param idCardNum 身份证号
     * @return 空字符串表示合法，其余的信息表示不合法。
     */
    public static String idCard(String idCardNum) {
        // Trimming first accepts surrounding spaces and turns null into an empty string, which
        // then takes the blank branch.
        idCardNum = StringUtils.trimToEmpty(idCardNum);
        if (StringUtils.isBlank(idCardNum)) {
            return "身份证号码为空";
        }
        int len = idCardNum.length();
        if (len != LEN_18 && len != LEN_15) {
            return "身份证号码必须是18或者15位！";
        }
        // With 18 characters only the first 17 must be digits, which leaves the last one free for
        // the check character, while a 15-character number must be all digits.
        String idCardPre = len == LEN_15 ? idCardNum : StringUtils.substring(idCardNum, 0, len - 1);
        if (!idCardPre.matches(DIGITAL_REGEX)) {
            return "身份证号码除最后一位外必须为数字！";
        }
        // 以下再检验对应的地区号码，日期以及校验位
        if (len == LEN_15) {
            // The converted number gets a freshly computed check character, so for 15-digit input
            // only the date and area checks can fail.
            idCardNum = idCard15To18(idCardNum);
        }
        return isIdCard(idCardNum);
    }

    /**
     * 15位转18位证件号
     *
     * @param idCardNum 15位证件号
     * @return 18位证件号，入参不是15位时返回空字符串
     */
    public static String idCard15To18(String idCardNum) {
        idCardNum = StringUtils.trimToEmpty(idCardNum);
        if (StringUtils.isBlank(idCardNum) || idCardNum.length() != LEN_15) {
            return "";
        }
        // Called from idCard this never throws, because the digits were already checked, but a
        // direct caller passing a non-digit gets a RuntimeException instead of a message.
        if (!idCardNum.matches(DIGITAL_REGEX)) {
            throw new RuntimeException("身份证号码除最后一位外必须为数字！");
        }
        // Inserts 19 after the six-digit area prefix, so a 15-digit number always gets a 19xx
        // birth year, and the resulting 17 digits then get their check character.
        String idCard17 = StringUtils.substring(idCardNum, 0, 6) + "19" + StringUtils.substring(idCardNum, 6);
        String powerCode = powerStr(idCard17);
        return idCard17 + powerCode;
    }

    /**
     * 校验身份证
     *
     * @param idNm 18位身份证号吗
     * @return 正确的情况下返回空字符串 有问题时候返回错误提示。
     */
    private static String isIdCard(String idNm) {
        // Characters 7 to 14 hold the birth date as yyyyMMdd.
        String ymd = StringUtils.substring(idNm, 6, 14);
        LocalDate ld;
        try {
            ld = DateUtil.parseDate(ymd, DateUtil.YYYYMMDD);
            String newYmd = DateUtil.formatDate(ld, DateUtil.YYYYMMDD);
            // The parsed date is formatted back and compared with the original digits, so any
            // input that does not survive this round trip unchanged is rejected, as is any parse
            // exception.
            if (!newYmd.equals(ymd)) {
                return "身份证出生日期不正确！";
            }
        } catch (Exception ignored) {
            return "身份证出生日期不正确！";
        }
        // 出生日期不能晚于今天，也不能早于150年前
        LocalDate now = LocalDate.now();
        LocalDate bf = now.minusYears(150L);
        if (ld.isAfter(now) || ld.isBefore(bf)) {
            return "出生日期超出日期范围！";
        }
        String pcc = StringUtils.substring(idNm, 0, 6);
        // Matching either pattern is enough.
        if (!Pattern.matches(REGEX, pcc) && !Pattern.matches(NON_MAINLAND_REGEX, pcc)) {
            return "未定义的行政区划代码！";
        }
        String lastCode = StringUtils.substring(idNm, 17);
        String idNm17 = StringUtils.substring(idNm, 0, 17);
        String powerCode = powerStr(idNm17);
        // The comparison is case sensitive, and because powerStr yields an uppercase X, a trailing
        // lowercase x fails.
        if (!powerCode.equals(lastCode)) {
            return "非法的身份证号码！";
        }
        return "";
    }

    /**
     * 得到校验位
     *
     * @param nm 至少17位的数字串
     * @return 校验位字符
     */
    private static String powerStr(String nm) {
        int sum = 0;
        // Only the first 17 characters are weighted, so nm needs at least 17 digits or charAt
        // throws.
        int j = LEN_18 - 1;
        for (int i = 0; i < j; i++) {
            sum += (nm.charAt(i) - '0') * POWER[i];
        }
        int t = sum % 11;
        // 余数 0、1 对应 1、0，余数 2 对应 X，余数 3~10 对应 9~2
        int c = t < 2 ? 49 : (t > 2 ? 60 : 'Z');

        // For example, t=0 gives 49-0, the char '1'; t=2 gives 'Z'-2, which is 'X'; and t=5 gives
        // 60-5=55, the char '7'.
        return Character.toString((char)(c - t));
    }
}
