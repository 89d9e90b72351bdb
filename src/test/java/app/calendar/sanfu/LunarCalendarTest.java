package app.calendar.sanfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Plain JVM: the lunar rules the calendar, the picker and the scheduler rest on. */
public class LunarCalendarTest {
    final LunarCalendar lunar = LunarCalendar.getInstance();

    long[] ymdLeap(long[] info) {
        return new long[]{info[0], info[1], info[2], info[6]};
    }

    @Test
    public void convertsBothWaysThroughLeapMonthsAndYearEnds() {
        // 2023 has a leap 2nd month: 二月初一 on 20 Feb, 闰二月初一 on 22 Mar.
        assertArrayEquals(new long[]{2023, 2, 1, 0}, ymdLeap(lunar.solarToLunar(2023, 2, 20)));
        assertArrayEquals(new long[]{2023, 2, 1, 1}, ymdLeap(lunar.solarToLunar(2023, 3, 22)));
        assertArrayEquals(new long[]{2023, 2, 20}, lunar.lunarToSolar(2023, 2, 1, false));
        assertArrayEquals(new long[]{2023, 3, 22}, lunar.lunarToSolar(2023, 2, 1, true));
        assertEquals(2, lunar.getLeapMonth(2023));
        assertEquals(29, lunar.getLeapMonthDays(2023));
        assertEquals(30, lunar.getLunarDaysInMonth(2023, 2));
        assertEquals(0, lunar.getLeapMonth(2024));
        assertEquals(0, lunar.getLeapMonthDays(2024));

        // 除夕 and 春节 across the solar and lunar year ends, and the first year offered.
        assertArrayEquals(new long[]{2023, 12, 30, 0}, ymdLeap(lunar.solarToLunar(2024, 2, 9)));
        assertArrayEquals(new long[]{2024, 1, 1, 0}, ymdLeap(lunar.solarToLunar(2024, 2, 10)));
        assertArrayEquals(new long[]{2024, 2, 9}, lunar.lunarToSolar(2023, 12, 30, false));
        assertArrayEquals(new long[]{1900, 11, 11, 0}, ymdLeap(lunar.solarToLunar(1901, 1, 1)));
        assertArrayEquals(new long[]{1901, 2, 19}, lunar.lunarToSolar(1901, 1, 1, false));
        assertEquals(1, lunar.getDaysUntil(2023, 12, 30, false, 2024, 1, 1, false));
        assertEquals(-30, lunar.getDaysUntil(2023, 2, 1, true, 2023, 2, 1, false));
    }

    @Test
    public void solarTermDays() {
        assertEquals(6, lunar.getSolarTermDay(2024, 0));   // 小寒
        assertEquals(21, lunar.getSolarTermDay(2024, 23)); // 冬至
    }

    @Test
    public void ganzhiChangesAtSpringFestivalAndJieAndEveryDay() {
        long[] eve = lunar.solarToLunar(2024, 2, 9);
        long[] newYear = lunar.solarToLunar(2024, 2, 10);
        assertEquals("癸卯", lunar.getGanZhi((int) eve[3]));
        assertEquals("甲辰", lunar.getGanZhi((int) newYear[3]));
        assertEquals("龙", lunar.getZodiac((int) newYear[3]));
        assertEquals("兔", lunar.getZodiac((int) eve[3]));
        // After 立春 (4 Feb) the month is 丙寅; 1949-10-01 was a 甲子 day, so 2024-02-10 is 甲辰.
        assertEquals(Arrays.asList("丙寅", "甲辰"),
                Arrays.asList(lunar.getGanZhi((int) newYear[4]), lunar.getGanZhi((int) newYear[5])));
        assertEquals("乙丑", lunar.getGanZhi((int) lunar.solarToLunar(2024, 2, 3)[4]));
    }
}
