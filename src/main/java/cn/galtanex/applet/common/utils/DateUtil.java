/*
 * Static helpers that format and parse java.time values with pattern strings, describe the gap
 * between two date-times as text, compare and convert times across offsets, and compute period
 * boundaries. Every parse and format call goes through formatter, which builds a new
 * DateTimeFormatter from the pattern on each call. The format helpers turn a null pattern into the
 * class default for their kind. Epoch conversions without an explicit offset use a fixed +08:00
 * offset. beginOrEndDateTime, beginDate and endDate all delegate to beginOrEndDate, which first
 * moves the date by whole units and then snaps it to the start or end of the ChronoDate period.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.enums.ChronoDate;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjuster;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.TemporalQuery;
import java.time.temporal.TemporalUnit;
import java.time.temporal.ValueRange;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 时间工具类
 */
public class DateUtil {

    public static final String YYYY = "yyyy";
    public static final String YYYY_MM = "yyyy-MM";

    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYYMMDD = "yyyyMMdd";
    public static final String YYYYMMDDHH = "yyyyMMddHH";
    public static final String YYYYMMDDHHMM = "yyyyMMddHHmm";
    public static final String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
    public static final String MDHSS = "MMddHHmmssSSS";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String HHMM = "HHmm";
    public static final String HH_MM = "HH:mm";

    public static final String HHMMSS = "HHmmss";
    public static final String HH_MM_SS = "HH:mm:ss";

    /**
     * Alternative layouts grouped by content (date, date-time, time); the first entry of each
     * group is the class default for that kind.
     */
    public static final String[] YMD_PATTERNS = new String[]{YYYY_MM_DD, "yyyy/MM/dd", "yyyy.MM.dd", YYYYMMDD};
    public static final String[] YMDHMS_PATTERNS = new String[]{YYYY_MM_DD_HH_MM_SS, "yyyy/MM/dd HH:mm:ss", "yyyy.MM.dd HH:mm:ss", YYYYMMDDHHMMSS};
    public static final String[] HMS_PATTERNS = new String[]{HH_MM_SS, HHMMSS};
    /**
     * A fixed eight-hour offset with no daylight-saving rules, so conversions through it never
     * shift with the season.
     */
    public static final ZoneOffset ZONE_BJ = ZoneOffset.of("+8");


    public static String getDateTime() {
        return formatDateTime(LocalDateTime.now());
    }

    public static String getDate() {
        return formatDate(LocalDate.now(), YYYY_MM_DD);
    }

    public static String getTime() {
        return formatTime(LocalTime.now(), HH_MM_SS);
    }

    /**
     * Moves the yyyy-MM-dd date by the amount in the unit. For weeks, months and years it then
     * steps one day back toward the start, so the result is the last day of a span that includes
     * the start day. For example, "2024-01-10" with 1 MONTHS gives 2024-02-10 and then 2024-02-09,
     * and with -1 MONTHS gives 2023-12-10 and then 2023-12-11. Days and other units get no extra
     * step.
     */
    public static String nextDate(String ymd, int daysToAdd, TemporalUnit unit) {
        LocalDate date = parseDate(ymd);
        date = date.plus(daysToAdd, unit);
        if (unit == ChronoUnit.WEEKS || unit == ChronoUnit.MONTHS || unit == ChronoUnit.YEARS) {
            date = date.plusDays(daysToAdd < 0 ? 1L : -1L);
        }
        return formatDate(date, YYYY_MM_DD);
    }

    public static LocalDateTime parseDateTime(String input) {
        return parseDateTime(input, DateUtil.YYYY_MM_DD_HH_MM_SS);
    }

    public static LocalDateTime parseDateTime(String input, String pattern) {
        return parse(pattern, input, LocalDateTime::from);
    }

    public static LocalDate parseDate(String input) {
        return parseDate(input, DateUtil.YYYY_MM_DD);
    }

    public static LocalDate parseDate(String input, String pattern) {
        return parse(pattern, input, LocalDate::from);
    }

    public static LocalTime parseTime(String input) {
        return parseTime(input, DateUtil.HH_MM_SS);
    }

    public static LocalTime parseTime(String input, String pattern) {
        return parse(pattern, input, LocalTime::from);
    }

    /**
     * Expects a yyyy-MM-dd string; the appended midnight makes it match the default date-time
     * pattern, and text of any other shape throws DateTimeParseException.
     */
    public static LocalDateTime ymdToLdt(String input) {
        input += " 00:00:00";
        return parseDateTime(input);
    }

    /**
     * Pins the date to the whole second 23:59:59, unlike the LocalTime.MAX end used by
     * beginOrEndDateTime.
     */
    public static LocalDateTime ymdToLdtEnd(String input) {
        input += " 23:59:59";
        return parseDateTime(input);
    }

    /**
     * Describes a span of the given length by measuring from now to now plus that many seconds; a
     * negative input yields null.
     */
    public static String poorSeconds(int seconds) {
        LocalDateTime ldt = LocalDateTime.now();
        return getDatePoor(ldt, ldt.plusSeconds(seconds));
    }

    /**
     * Returns null when either endpoint is missing or when end precedes start. Equal date-times
     * give an empty string, because zero parts are skipped. Years, months and days come from the
     * calendar Period; hours and minutes come from the Duration reduced mod 24 and mod 60. For
     * example, 2024-01-01 10:00 to 2024-01-03 09:30 lowers the end date to 01-02, gives a Period
     * of 1 day and a Duration of 47h30m, and yields "1天23小时30分钟".
     */
    public static String getDatePoor(LocalDateTime startDate, LocalDateTime endDate) {
        if (startDate != null && endDate != null) {
            Duration duration = Duration.between(startDate, endDate);
            if (duration.isNegative()) {
                return null;
            }
            LocalDate endLd = endDate.toLocalDate();
            // 除去时分秒后不是比开始日期大的，天数需要减去一天
            if (startDate.toLocalTime().isAfter(endDate.toLocalTime())) {
                endLd = endLd.minusDays(1L);
            }
            Period period = Period.between(startDate.toLocalDate(), endLd);
            // 时间差 年 月 日 小时 分钟 秒
            StringBuilder poor = new StringBuilder();
            appendPoor(poor, period.getYears(), "年");
            appendPoor(poor, period.getMonths(), "月");
            appendPoor(poor, period.getDays(), "天");
            appendPoor(poor, duration.toHours() % 24, "小时");
            appendPoor(poor, duration.toMinutes() % 60, "分钟");
            // Seconds come from the millisecond total divided by 1000 and rounded to a whole
            // number through ArithUtil, then reduced mod 60.
            double second = ArithUtil.div(duration.toMillis(), 1000D);
            second = ArithUtil.round(second, 0);
            appendPoor(poor, (long) (second % 60), "秒");
            return poor.toString();
        }
        return null;
    }

    private static void appendPoor(StringBuilder poor, long num, String unit) {
        if (num > 0) {
            poor.append(num).append(unit);
        }
    }

    /**
     * Signed milliseconds from start to end, negative when end is earlier; Duration.between throws
     * on a null argument and nothing here guards against it, the same as in diffSeconds.
     */
    public static long diffTime(LocalDateTime startDate, LocalDateTime endDate) {
        Duration duration = Duration.between(startDate, endDate);
        return duration.toMillis();
    }

    public static long diffSeconds(LocalDateTime startDate, LocalDateTime endDate) {
        Duration duration = Duration.between(startDate, endDate);
        return duration.toSeconds();
    }

    /**
     * source是否比target时间早
     *
     * @param source 原时间
     * @param target 目标时间
     */
    public static boolean compareTime(Object source, Object target) {
        // Target must be an instance of source's runtime class. A null source, a null target or
        // mixed types all return false.
        if (source == null || !source.getClass().isInstance(target)) {
            return false;
        }
        if (source instanceof String) {
            String s = (String) source;
            String t = (String) target;
            Temporal t1 = null;
            Temporal t2 = null;
            // Equal-length strings are parsed by their length: 19 characters as yyyy-MM-dd
            // HH:mm:ss, 10 as yyyy-MM-dd and 8 as HH:mm:ss. Any other shared length leaves both
            // values null, so compare returns false. A string that does not fit its chosen pattern
            // throws DateTimeParseException. Strings of different lengths reach compare as plain
            // strings and return false.
            if (t.length() == s.length()) {
                if (t.length() == DateUtil.YYYY_MM_DD_HH_MM_SS.length()) {
                    t1 = DateUtil.parseDateTime(s);
                    t2 = DateUtil.parseDateTime(t);
                } else if (t.length() == DateUtil.YYYY_MM_DD.length()) {
                    t1 = DateUtil.parseDate(s);
                    t2 = DateUtil.parseDate(t);
                } else if (t.length() == DateUtil.HH_MM_SS.length()) {
                    t1 = DateUtil.parseTime(s);
                    t2 = DateUtil.parseTime(t);
                }
                return compare(t1, t2);
            }
        }
        return compare(source, target);
    }

    /**
     * Only LocalDateTime, LocalDate and LocalTime are compared, and the test is strict, so equal
     * values return false. The cast relies on target having the same type, which compareTime
     * checks first.
     */
    private static boolean compare(Object source, Object target) {
        if (target != null && source instanceof Temporal) {
            if (source instanceof LocalDateTime) {
                LocalDateTime ldt = (LocalDateTime) source;
                return ldt.isBefore((LocalDateTime) target);
            } else if (source instanceof LocalDate) {
                LocalDate ld = (LocalDate) source;
                return ld.isBefore((LocalDate) target);
            } else if (source instanceof LocalTime) {
                LocalTime lt = (LocalTime) source;
                return lt.isBefore((LocalTime) target);
            }
            return false;
        }
        return false;
    }

    /**
     * 获取当前年龄
     *
     * @param birthDay 出生日期
     */
    public static int getAge(LocalDateTime birthDay) {
        // A null or future birthday throws. until with YEARS counts completed years, so someone
        // born 2000-06-15 is 23 on 2024-06-14 and 24 on the next day.
        LocalDateTime now = LocalDateTime.now();
        if (birthDay == null || birthDay.isAfter(now)) {
            throw new IllegalArgumentException("The birthDay is before Now. It's unbelievable!");
        }
        return (int) birthDay.until(now, ChronoUnit.YEARS);
    }

    public static String getBeforeByHourTime(int hour) {
        LocalDateTime ldt = LocalDateTime.now();
        ldt = ldt.minusHours(hour);
        // The null pattern falls back to yyyy-MM-dd HH:mm:ss inside formatDateTime.
        return formatDateTime(ldt, null);
    }

    public static String getBeforeByDayTime(int day) {
        LocalDateTime now = LocalDateTime.now();
        now = now.minusDays(day);
        return formatDateTime(now, null);
    }

    public static Long getBeforeByDayLongTime(int day) {
        LocalDateTime now = LocalDateTime.now();
        now = now.minusDays(day);
        // Returns epoch seconds, not milliseconds, reading the clock time as +08:00.
        return now.toEpochSecond(ZONE_BJ);
    }

    public static Long epochMilli(LocalDateTime ldt) {
        return epochMilli(ldt, ZONE_BJ);
    }

    public static Long epochMilli(LocalDateTime ldt, ZoneOffset offset) {
        // A null date-time maps to 0 instead of throwing, which is indistinguishable from the
        // epoch itself.
        if (ldt == null) {
            return 0L;
        }
        return ldt.toInstant(offset).toEpochMilli();
    }

    /**
     * Same conversion as ldt(long): the instant is shown as wall time at +08:00, so 0 becomes
     * 1970-01-01T08:00.
     */
    public static LocalDateTime toLdt(long milli) {
        return toLdt(milli, ZoneOffset.ofHours(8));
    }

    public static LocalDateTime ldt(long milli) {
        return toLdt(milli, ZoneOffset.ofHours(8));
    }

    public static LocalDateTime toLdt(long milli, ZoneId zoneId) {
        return Instant.ofEpochMilli(milli).atZone(zoneId).toLocalDateTime();
    }

    public static String formatDateTime(LocalDateTime dateTime) {
        return formatDateTime(dateTime, DateUtil.YYYY_MM_DD_HH_MM_SS);
    }

    public static String formatDateTime(LocalDateTime dateTime, String pattern) {
        return format(Objects.toString(pattern, DateUtil.YYYY_MM_DD_HH_MM_SS), dateTime);
    }

    /**
     * Reads the value as UTC wall time, with null meaning now, and formats it in the GMT zone. GMT
     * has the same offset, so only the zone text changes. Locale.US keeps month and day names in
     * English. Unlike the other format methods, the pattern has no default here.
     */
    public static String formatDateTimeGmt(LocalDateTime localDateTime, String pattern) {
        if (localDateTime == null) {
            localDateTime = LocalDateTime.now();
        }
        ZonedDateTime zonedDateTime = localDateTime.atZone(ZoneId.from(ZoneOffset.UTC));
        ZonedDateTime converted = zonedDateTime.withZoneSameInstant(ZoneId.of("GMT"));
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(converted);
    }

    public static String formatDate(LocalDate dateTime) {
        return formatDate(dateTime, DateUtil.YYYY_MM_DD);
    }

    public static String formatDate(LocalDate dateTime, String pattern) {
        return format(Objects.toString(pattern, YYYY_MM_DD), dateTime);
    }

    public static String formatTime(LocalTime dateTime) {
        return formatTime(dateTime, HH_MM_SS);
    }

    public static String formatTime(LocalTime dateTime, String pattern) {
        return format(Objects.toString(pattern, HH_MM_SS), dateTime);
    }

    /**
     * A null value formats to null rather than throwing, so every public format method passes null
     * straight through.
     */
    private static String format(String pattern, TemporalAccessor temporal) {
        if (temporal == null) {
            return null;
        }
        return formatter(pattern).format(temporal);
    }

    private static <T> T parse(String pattern, String input, TemporalQuery<T> query) {
        return formatter(pattern).parse(input, query);
    }

    /**
     * DateTimeFormatter.ofPattern throws IllegalArgumentException for a malformed pattern; a fresh
     * formatter is built on every call.
     */
    public static DateTimeFormatter formatter(String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
        Objects.requireNonNull(formatter, "formatter");
        return formatter;
    }

    /**
     * Lists every day from begin to end inclusive as yyyy-MM-dd; for example, 2024-02-28 to
     * 2024-03-01 gives three entries in that leap year. An end before the begin gives an empty
     * list.
     */
    public static List<String> getAllLds(String beginTime, String endTime) {
        LocalDate startDate = DateUtil.parseDate(beginTime);
        LocalDate endDate = DateUtil.parseDate(endTime);
        List<String> dates = new ArrayList<>();
        while (!endDate.isBefore(startDate)) {
            dates.add(formatDate(startDate, null));
            startDate = startDate.plusDays(1);
        }
        return dates;
    }

    /**
     * 设置当前日期的开始时间或结束时间
     *
     * @param input       时间
     * @param amountToAdd 0 表示当前周、月、年 1 表示下一个周、月、年
     * @param chrono      一年、一个月、一周、一天、半年
     * @param begin       true-开始时间 false-结束时间
     */
    public static LocalDateTime beginOrEndDateTime(LocalDateTime input, long amountToAdd, ChronoDate chrono, boolean begin) {
        // A null date or chrono returns null. The result is the start at 00:00 or the end at
        // LocalTime.MAX (23:59:59.999999999) of the period that holds the shifted date.
        if (input == null || chrono == null) {
            return null;
        }
        LocalDate localDate = input.toLocalDate();
        localDate = beginOrEndDate(localDate, amountToAdd, chrono, begin);
        return LocalDateTime.of(localDate, begin ? LocalTime.MIN : LocalTime.MAX);
    }

    /**
     * 当前周、月、年的最后一天
     *
     * @param input   时间
     * @param chrono  周、月、年
     * @return 当前周、月、年的最后一天
     */
    public static LocalDate endDate(LocalDate input, ChronoDate chrono) {
        return beginOrEndDate(input, 0L, chrono, false);
    }

    public static LocalDate beginDate(LocalDate input, ChronoDate chrono) {
        return beginOrEndDate(input, 0L, chrono, true);
    }


    /**
     * 将本地的某个时区的时间转换为相对0时区的时间
     * @param ldt     当前本地时间
     * @param utc     +8:00 东8区
     */
    public static LocalDateTime ldtUtc(LocalDateTime ldt, String utc) {
        // Reads ldt as wall time at an offset string such as "+08:00" and returns the matching UTC
        // wall time; for example, 2024-01-01T08:00 at "+08:00" gives 2024-01-01T00:00. A blank
        // offset or a null date returns null, and a malformed offset throws DateTimeException.
        if (StringUtils.isBlank(utc) || ldt == null) {
            return null;
        }
        ZonedDateTime localZoned = ldt.atZone(ZoneOffset.of(utc));
        //转到UTC
        ZonedDateTime utcZoned = localZoned.withZoneSameInstant(ZoneOffset.UTC);
        return utcZoned.toLocalDateTime();
    }

    /**
     * 将0时区的时间转换为某个时区的时间
     * @param ldt     0时区的时间
     * @param utc     +8:00 东8区
     */
    public static LocalDateTime utcLdt(LocalDateTime ldt, String utc) {
        if (StringUtils.isBlank(utc) || ldt == null) {
            return null;
        }
        // Inverse of ldtUtc: 2024-01-01T00:00 UTC with "+08:00" gives 2024-01-01T08:00.
        ZonedDateTime zonedDateTime = ldt.atZone(ZoneId.from(ZoneOffset.UTC));
        ZonedDateTime converted = zonedDateTime.withZoneSameInstant(ZoneOffset.of(utc));
        return converted.toLocalDateTime();
    }

    /**
     * 设置当前日期的开始时间或结束时间
     *
     * @param input       时间
     * @param amountToAdd 0 表示当前周、月、年 1 表示下一个周、月、年
     * @param chrono      一年、一个月、一周、一天、半年
     * @param begin       true-开始时间 false-结束时间
     */
    public static LocalDate beginOrEndDate(LocalDate input, long amountToAdd, ChronoDate chrono, boolean begin) {
        if (input == null || chrono == null) {
            return null;
        }
        // Each case picks the unit used to shift the date by amountToAdd and an adjuster that
        // snaps the shifted date to the start or end of its period. The shift happens first, so
        // amountToAdd 1 with MONTHS on 2024-01-31 moves to 2024-02-29 and then to the first or
        // last of February.
        TemporalAdjuster adjuster = null;
        ChronoUnit unit = null;
        switch (chrono) {
            case YEARS:
                unit = ChronoUnit.YEARS;
                adjuster = begin ? TemporalAdjusters.firstDayOfYear() : TemporalAdjusters.lastDayOfYear();
                break;
            case FIRST_HALF_YEAR:
                unit = ChronoUnit.YEARS;
                // The end of the first half is January 1 plus six months minus one day, which is
                // June 30.
                adjuster = begin ? TemporalAdjusters.firstDayOfYear() : temporal -> temporal.with(ChronoField.DAY_OF_YEAR, 1).plus(6, ChronoUnit.MONTHS).plus(-1, ChronoUnit.DAYS);
                break;
            case NEXT_HALF_YEAR:
                unit = ChronoUnit.YEARS;
                // The start of the second half is January 1 plus six months, which is July 1; its
                // end is December 31.
                adjuster = !begin ? TemporalAdjusters.lastDayOfYear() : temporal -> temporal.with(ChronoField.DAY_OF_YEAR, 1).plus(6, ChronoUnit.MONTHS);
                break;
            case QUARTER:
                unit = ChronoUnit.MONTHS;
                // A quarter is shifted as three months per unit of amountToAdd.
                amountToAdd = amountToAdd * 3;
                adjuster = (temporal) -> {
                    int month = temporal.get(ChronoField.MONTH_OF_YEAR);
                    // 开始取季度第一个月，结束取季度最后一个月
                    int monthDiff = (begin ? 0 : 2) - ((month + 2) % 3);
                    Temporal t = temporal.plus(monthDiff, ChronoUnit.MONTHS);
                    ValueRange range = t.range(ChronoField.DAY_OF_MONTH);
                    return t.with(ChronoField.DAY_OF_MONTH, begin ? range.getMinimum() : range.getMaximum());
                };
                break;
            case MONTHS:
                unit = ChronoUnit.MONTHS;
                adjuster = begin ? TemporalAdjusters.firstDayOfMonth() : TemporalAdjusters.lastDayOfMonth();
                break;
            case WEEKS:
                unit = ChronoUnit.WEEKS;
                adjuster = (temporal) -> {
                    // Weeks run Monday to Sunday. For a Wednesday (3) the difference is -2, which
                    // gives Monday, and the end adds 6 more, which gives Sunday.
                    int daysDiff = DayOfWeek.MONDAY.getValue() - temporal.get(ChronoField.DAY_OF_WEEK);
                    daysDiff = begin ? daysDiff : daysDiff + 6;
                    return temporal.plus(daysDiff, ChronoUnit.DAYS);
                };
                break;
            case DAYS:
                unit = ChronoUnit.DAYS;
                // Days keep the shifted date as it is, so begin and end fall on the same day.
                adjuster = temporal -> temporal;
                break;
            default:
                break;
        }
        return input.plus(amountToAdd, unit).with(adjuster);
    }

}
