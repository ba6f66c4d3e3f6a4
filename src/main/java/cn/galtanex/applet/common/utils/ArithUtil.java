package cn.galtanex.applet.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ArithUtil {
    /** 默认除法运算精度 **/
    private static final int DEF_DIV_SCALE = 10;

    private static final int ZERO = 0;

    private ArithUtil() {}

    /**
     * 提供精确的加法运算。
     * @param ds 多个数叠加
     * @return 两个参数的和
     */
    public static double add(double... ds) {
        BigDecimal bd = new BigDecimal(ZERO);
        for (double d : ds) {
            // Going through the decimal string keeps 0.1 as exactly 0.1, so add(0.1, 0.2) returns
            // 0.3 rather than 0.30000000000000004.
            bd = bd.add(new BigDecimal(Double.toString(d)));
        }
        return bd.doubleValue();
    }

    /**
     * 从一个数里面减去另一个数或一个数里面同时减去多个数
     * @param ds 数组，第一个为被减数，后面的数字叠加，都叫减数
     * @return 差值
     */
    public static double sub(double... ds) {
        // An empty array throws here; a single value is returned unchanged.
        BigDecimal bd = new BigDecimal(String.valueOf(ds[0]));
        int t = ds.length;
        for (int i = 1; i < t; i++) {
            bd = bd.subtract(new BigDecimal(Double.toString(ds[i])));
        }
        return bd.doubleValue();
    }

    /**
     * 提供精确的乘法运算。
     * @param ds 数组，可叠加多个数字
     * @return 两个参数的积
     */
    public static double mul(double... ds){
        // With no arguments the product stays 1.0.
        BigDecimal bd = BigDecimal.ONE;
        for (double d : ds) {
            bd = bd.multiply(new BigDecimal(Double.toString(d)));
        }
        return bd.doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算。
     * 精度为默认的小数位数，以后的数字按HALF_DOWN模式舍入。
     * @param ds 参数数组，第一个为被除数，后面的为除数。
     * @return 两个参数的商
     */
    public static double div(double... ds){
        return div(DEF_DIV_SCALE, ds);
    }

    /**
     * 提供（相对）精确的除法运算。
     * 由scale参数指定精度，以后的数字按HALF_DOWN模式舍入。
     * @param scale 表示表示需要精确到小数点以后几位。
     * @param ds 参数数组，第一个为被除数，后面的为除数。
     * @return 两个参数的商
     * @throws IllegalArgumentException 异常
     */
    public static double div(int scale,double... ds){
        if (scale < ZERO) {
            throw new IllegalArgumentException(
                    "需要精确到小数点以后几位的值不正确，请检查！");
        }
        int t = ds.length;
        BigDecimal bd = BigDecimal.valueOf(ds[0]);
        for (int i = 1; i < t; i++) {
            // Any zero divisor makes the whole result 0.0 instead of throwing, even after earlier
            // divisions.
            if(ds[i] == 0) {
                return 0.0;
            }
            // Rounding happens after each divisor, so long chains add up rounding error; div(1, 3)
            // gives 0.3333333333 at the default scale of 10.
            bd = bd.divide(BigDecimal.valueOf(ds[i]), scale, RoundingMode.HALF_DOWN);
        }
        return bd.doubleValue();
    }

    /**
     * 提供精确的小数位四舍五入处理。
     * @param v 需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale){
        return round(v, scale, RoundingMode.HALF_UP);
    }

    /**
     * 提供指定处理模式的小数位四舍五入处理。
     * @param v 需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @param roundingMode 四舍五入的模式
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale, RoundingMode roundingMode){
        if (scale < ZERO){
            throw new IllegalArgumentException(
                    "需要精确到小数点以后几位的值不正确，请检查！");
        }
        if (roundingMode == null) {
            throw new IllegalArgumentException(
                    "处理类型不能为空，请检查！");
        }
        BigDecimal b = BigDecimal.valueOf(v);
        // Dividing by one only applies the scale and mode; round(2.345, 2) gives 2.35 because
        // valueOf keeps 2.345 exact.
        return b.divide(BigDecimal.ONE, scale, roundingMode).doubleValue();
    }
}
