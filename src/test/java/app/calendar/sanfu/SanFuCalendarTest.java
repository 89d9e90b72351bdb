/*
 * Checks the period labels SanFuCalendar gives for single days in July, August and the winter
 * months, plus which months it treats as special. Each case builds a calendar for one year and
 * month and compares getPeriodLabels for a day against two expected strings: a name set only on a
 * period's first day, and a per-day count within the period.
 */
package app.calendar.sanfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 三伏 from the 庚 days after 夏至 and 立秋, 数九 from 冬至. */
public class SanFuCalendarTest {

    static void label(SanFuCalendar cal, int day, String first, String second) {
        // The message reads month/day so a failure names the day checked.
        assertArrayEquals(cal.month + "/" + day, new String[]{first, second}, cal.getPeriodLabels(day));
    }

    @Test
    public void sanFuOf2024And2025() {
        // 2024: 初伏 15 Jul, 中伏 25 Jul (20 days), 末伏 14 Aug to 23 Aug.
        SanFuCalendar july = new SanFuCalendar(2024, 7);
        label(july, 14, "", "");
        label(july, 15, "初伏", "初伏第1天");
        label(july, 24, "", "初伏第10天");
        label(july, 25, "中伏", "中伏第1天");
        SanFuCalendar august = new SanFuCalendar(2024, 8);
        // 13 August is 20 days after 25 July (7 in July plus 13 in August), the last day of a
        // 20-day 中伏.
        label(august, 13, "", "中伏第20天");
        label(august, 14, "末伏", "末伏第1天");
        label(august, 23, "", "末伏第10天");
        label(august, 24, "", "");
        // 2025: 初伏 20 Jul, 中伏 30 Jul (10 days), 末伏 9 Aug.
        SanFuCalendar august25 = new SanFuCalendar(2025, 8);
        label(august25, 8, "", "中伏第10天");
        label(august25, 9, "末伏", "末伏第1天");
    }

    @Test
    public void shuJiuFromWinterSolstice() {
        label(new SanFuCalendar(2024, 12), 20, "", "");
        label(new SanFuCalendar(2024, 12), 21, "一九", "一九第1天");
        label(new SanFuCalendar(2025, 1), 8, "三九", "三九第1天");
        // From 21 December, 81 days run to 11 March (11 + 31 + 28 + 11), the ninth day of the
        // ninth nine; 12 March falls outside.
        label(new SanFuCalendar(2025, 3), 11, "", "九九第9天");
        label(new SanFuCalendar(2025, 3), 12, "", "");
        assertTrue(SanFuCalendar.isSpecialMonth(2025, 2));
        assertFalse(SanFuCalendar.isSpecialMonth(2025, 6));
    }
}
