/*
 * Drives CalendarDataManager under Robolectric by loading whole months and checking the day cells
 * it builds. One test checks which reminders land on which day for each cycle kind, solar and
 * lunar. The other checks the cells' labels, lunar dates, festivals, solar terms and rest marks.
 * Each test starts from reset singletons and ends only after queued background tasks finish.
 */
package app.calendar;

import static app.calendar.CalendarFragmentTest.remind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Singletons;
import testsupport.Tasks;

@RunWith(RobolectricTestRunner.class)
public class CalendarDataManagerTest {
    Application app;
    CalendarDataManager manager;

    @Before
    public void setUp() {
        // Reset before getInstance, so each test gets a new manager instead of one a previous test
        // filled.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        manager = CalendarDataManager.getInstance(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Lets every queued load finish before the next test resets the singletons.
        Tasks.await();
    }

    ArrayList<DayCell> load(int year, int month) throws Exception {
        // loadMonth answers through a callback, so a one-slot array carries the list out of the
        // lambda; Tasks.await runs before it is read.
        final ArrayList<DayCell>[] result = new ArrayList[1];
        manager.loadMonth(year, month, months -> result[0] = months);
        Tasks.await();
        return result[0];
    }

    /** day → "hh:mm title" of its reminders, in the cell's order. */
    static TreeMap<Integer, List<String>> events(ArrayList<DayCell> days) {
        TreeMap<Integer, List<String>> map = new TreeMap<>();
        for (DayCell cell : days) {
            if (cell.events != null && cell.events.size() > 0) {
                List<String> list = new ArrayList<>();
                // Minutes are not padded, so 7:05 reads "7:5"; days without reminders are left out
                // of the map.
                for (CycleItem item : cell.events) list.add(item.hour + ":" + item.minute + " " + item.label + "#" + item.id);
                map.put(cell.day, list);
            }
        }
        return map;
    }

    @Test
    public void monthHoldsRemindersOfEveryCycleSolarAndLunar() throws Exception {
        remind(1, "once", "{type:0,y:2025,m:10,d:20,h:9,mt:30,lunar:0,cycle:0}");
        // Yearly from 31 October 1990, so the label gains the age 2025 − 1990 = 35 周岁; the type 2
        // reminder below gets 周年 instead, for 2025 − 2020 = 5.
        remind(2, "生日", "{type:1,y:1990,m:10,d:31,h:9,mt:0,lunar:0,cycle:4}");
        remind(3, "月底", "{type:0,y:2025,m:1,d:31,h:8,mt:0,lunar:0,cycle:3}");
        // Weekly from Friday 3 October, which gives the 3rd, 10th, 17th, 24th and 31st.
        remind(4, "周五", "{type:0,y:2025,m:10,d:3,h:20,mt:0,lunar:0,cycle:2}");
        // Lunar: 八月十五 (6 Oct), 九月初九 yearly since 2020 (29 Oct), every 初十 (1 and 30 Oct),
        // weekly from 八月二十 (Saturday 11 Oct). October 2025 runs from 八月初十 to 九月十一.
        remind(5, "中秋", "{type:0,y:2025,m:8,d:15,h:19,mt:0,lunar:1,cycle:0}");
        remind(6, "纪念", "{type:2,y:2020,m:9,d:9,h:9,mt:0,lunar:1,cycle:4}");
        remind(7, "初十", "{type:0,y:2025,m:1,d:10,h:7,mt:5,lunar:1,cycle:3}");
        remind(8, "周六", "{type:0,y:2025,m:8,d:20,h:10,mt:0,lunar:1,cycle:2}");
        TreeMap<Integer, List<String>> expected = new TreeMap<>();
        expected.put(1, Arrays.asList("7:5 初十#7"));
        expected.put(3, Arrays.asList("20:0 周五#4"));
        expected.put(6, Arrays.asList("19:0 中秋#5"));
        expected.put(10, Arrays.asList("20:0 周五#4"));
        expected.put(11, Arrays.asList("10:0 周六#8"));
        expected.put(17, Arrays.asList("20:0 周五#4"));
        expected.put(18, Arrays.asList("10:0 周六#8"));
        expected.put(20, Arrays.asList("9:30 once#1"));
        expected.put(24, Arrays.asList("20:0 周五#4"));
        expected.put(25, Arrays.asList("10:0 周六#8"));
        expected.put(29, Arrays.asList("9:0 纪念[5周年]#6"));
        expected.put(30, Arrays.asList("7:5 初十#7"));
        // Three reminders share the 31st, in order of time.
        expected.put(31, Arrays.asList("8:0 月底#3", "9:0 生日[35周岁]#2", "20:0 周五#4"));
        ArrayList<DayCell> october = load(2025, 10);
        assertEquals(expected, events(october));
        assertEquals(3, manager.getCycleItems(2025, 10, 31).size());
        // A day without reminders gives null, not an empty list.
        assertNull(manager.getCycleItems(2025, 10, 2));

        // The monthly reminder of the 31st falls on the 30th of November.
        assertEquals(Arrays.asList("8:0 月底#3"), events(load(2025, 11)).get(30));
    }

    @Test
    public void monthDaysCarryLunarFestivalsTermsAndHolidayMarks() throws Exception {
        ArrayList<DayCell> october = load(2025, 10);
        assertEquals(31, october.size());
        StringBuilder labels = new StringBuilder();
        StringBuilder rest = new StringBuilder();
        for (DayCell cell : october) {
            labels.append(cell.label).append(' ');
            rest.append(cell.restType);
        }
        // Festivals and solar terms replace the lunar day, and a lunar month's first day shows the
        // month's name, such as 九月 on the 21st; the rest string has 8 + 3 + 20 = 31 digits, one
        // per day.
        assertEquals("国庆节 十一 十二 十三 十四 中秋节 十六 寒露 十八 十九 二十 廿一 廿二 廿三 廿四 廿五 廿六 "
                + "廿七 廿八 廿九 九月 初二 霜降 初四 初五 初六 初七 初八 重阳节 初十 十一 ", labels.toString());
        // From the default holiday days, in the format the holiday fetch stores.
        assertEquals("11111111" + "002" + "00000000000000000000", rest.toString());
        DayCell first = october.get(0);
        // Wednesday 1 October is weekday 3 and 八月初十; its festival fills primaryText and leaves
        // secondaryText null.
        assertEquals(Arrays.asList(8, 10, 3, "国庆节", null), Arrays.asList(first.lunarMonth, first.lunarDay, first.weekday, first.primaryText, first.secondaryText));

        // 闰六月 2025 shows 闰六月 on its first day and repeats no festival; 除夕 is 腊月's last day.
        DayCell leap = load(2025, 7).get(24);
        // Index 24 is 25 July.
        assertEquals(Arrays.asList(true, "闰六月"), Arrays.asList(leap.leapMonth, leap.label));
        ArrayList<DayCell> january = load(2025, 1);
        // Index 27 is 28 January, the day before 春节.
        assertEquals("除夕", january.get(27).label);
        assertEquals("春节", january.get(28).label);
        ArrayList<DayCell> december = load(2024, 12);
        // Index 20 is 21 December: the term is both label and primaryText, and the first 九 day
        // goes to secondaryText; the next day keeps its lunar label, with the count moved to
        // primaryText.
        assertEquals(Arrays.asList("冬至", "冬至", "一九第1天"), Arrays.asList(december.get(20).label, december.get(20).primaryText, december.get(20).secondaryText));
        assertEquals(Arrays.asList("廿二", "一九第2天", null), Arrays.asList(december.get(21).label, december.get(21).primaryText, december.get(21).secondaryText));
        // Nine days after 21 December, the 30th starts 二九 and shows it as its label.
        assertEquals("二九", december.get(29).label);
    }
}
