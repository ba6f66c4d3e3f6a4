/*
 * Checks DateUtil's start and end dates for years, half years, quarters, months, weeks and days.
 * beginOrEndDate(date, n, unit, begin) moves n units from the date and returns that period's first
 * day when begin is true and its last day when false. beginOrEndDateTime gives the same dates at
 * 00:00 or at LocalTime.MAX.
 */
package cn.galtanex.applet.common.utils;

import cn.galtanex.applet.common.enums.ChronoDate;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 日期区间（年、半年、季度、月、周、天）的开始与结束
 */
class DateUtilTest {

    /**
     * Parses ISO dates such as "2024-05-31".
     */
    private static LocalDate d(String s) {
        return LocalDate.parse(s);
    }

    @Test
    void quarterBoundsFromEveryMonthOfTheQuarter() {
        assertEquals(d("2024-04-01"), DateUtil.beginDate(d("2024-05-31"), ChronoDate.QUARTER));
        assertEquals(d("2024-06-30"), DateUtil.endDate(d("2024-04-01"), ChronoDate.QUARTER));
        assertEquals(d("2024-01-01"), DateUtil.beginDate(d("2024-03-31"), ChronoDate.QUARTER));
        assertEquals(d("2024-03-31"), DateUtil.endDate(d("2024-02-29"), ChronoDate.QUARTER));
        // 下一个季度跨年
        assertEquals(d("2025-03-31"), DateUtil.beginOrEndDate(d("2024-11-15"), 1, ChronoDate.QUARTER, false));
        assertEquals(d("2025-01-01"), DateUtil.beginOrEndDate(d("2024-12-31"), 1, ChronoDate.QUARTER, true));
    }

    @Test
    void halfYearsYearsAndMonths() {
        assertEquals(d("2024-01-01"), DateUtil.beginDate(d("2024-03-10"), ChronoDate.FIRST_HALF_YEAR));
        assertEquals(d("2024-06-30"), DateUtil.endDate(d("2024-03-10"), ChronoDate.FIRST_HALF_YEAR));
        // The half year comes from the unit, not the date: a March date with NEXT_HALF_YEAR still
        // yields July 1.
        assertEquals(d("2024-07-01"), DateUtil.beginDate(d("2024-03-10"), ChronoDate.NEXT_HALF_YEAR));
        assertEquals(d("2024-12-31"), DateUtil.endDate(d("2024-03-10"), ChronoDate.NEXT_HALF_YEAR));
        // One year after 2024-09-10, the first half of 2025 ends on 2025-06-30.
        assertEquals(d("2025-06-30"), DateUtil.beginOrEndDate(d("2024-09-10"), 1, ChronoDate.FIRST_HALF_YEAR, false));
        assertEquals(d("2023-01-01"), DateUtil.beginOrEndDate(d("2024-09-10"), -1, ChronoDate.YEARS, true));
        assertEquals(d("2024-12-31"), DateUtil.endDate(d("2024-02-29"), ChronoDate.YEARS));
        // 1月31日的下一个月是闰年2月
        assertEquals(d("2024-02-29"), DateUtil.beginOrEndDate(d("2024-01-31"), 1, ChronoDate.MONTHS, false));
        // 2023-03-31 minus one month is February 2023, so it starts on Feb 1.
        assertEquals(d("2023-02-01"), DateUtil.beginOrEndDate(d("2023-03-31"), -1, ChronoDate.MONTHS, true));
    }

    @Test
    void weeksRunMondayToSunday() {
        // 2024-06-16 是周日，2024-06-12 是周三
        assertEquals(d("2024-06-10"), DateUtil.beginDate(d("2024-06-16"), ChronoDate.WEEKS));
        assertEquals(d("2024-06-16"), DateUtil.endDate(d("2024-06-16"), ChronoDate.WEEKS));
        assertEquals(d("2024-06-10"), DateUtil.beginDate(d("2024-06-10"), ChronoDate.WEEKS));
        assertEquals(d("2024-06-16"), DateUtil.endDate(d("2024-06-12"), ChronoDate.WEEKS));
        // From Wednesday June 12, the next week ends on Sunday June 23.
        assertEquals(d("2024-06-23"), DateUtil.beginOrEndDate(d("2024-06-12"), 1, ChronoDate.WEEKS, false));
    }

    @Test
    void dateTimeRangeCoversTheWholeDays() {
        LocalDateTime in = LocalDateTime.of(2024, 5, 20, 13, 45);
        assertEquals(LocalDateTime.of(2024, 5, 1, 0, 0), DateUtil.beginOrEndDateTime(in, 0, ChronoDate.MONTHS, true));
        assertEquals(LocalDateTime.of(d("2024-05-31"), LocalTime.MAX), DateUtil.beginOrEndDateTime(in, 0, ChronoDate.MONTHS, false));
        // One day after May 20 gives May 21 at LocalTime.MAX, not at midnight.
        assertEquals(LocalDateTime.of(d("2024-05-21"), LocalTime.MAX), DateUtil.beginOrEndDateTime(in, 1, ChronoDate.DAYS, false));
        assertNull(DateUtil.beginOrEndDateTime(null, 0, ChronoDate.DAYS, true));
    }

    @Test
    void beforeByDayIsInThePast() {
        // ZONE_BJ serves as the offset for epoch seconds. The check allows a one-second drift
        // because the two now() calls run at slightly different instants.
        long dayAgo = LocalDateTime.now().minusDays(1).toEpochSecond(DateUtil.ZONE_BJ);
        assertTrue(Math.abs(DateUtil.getBeforeByDayLongTime(1) - dayAgo) <= 1);
    }
}
