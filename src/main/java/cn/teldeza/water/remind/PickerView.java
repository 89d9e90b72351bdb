/*
 * Reuses three wheels in two modes. In mode 0, setDateTime fills the first wheel with about two
 * months of dates around a given day, labelled in solar or lunar form, and puts hours and minutes
 * on the other two. In mode 1, setYearMonthDay shows years, months and days, and updateDays
 * rebuilds the day list to fit each month. mode, lunar and the two indicator images record which
 * form is shown. Wheel movements and taps on the container go to handler objects built in the
 * field initializers, and the static methods give other code access to the wheels, flags and
 * listener.
 */
package cn.teldeza.water.remind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.calendar.sanfu.LunarCalendar;
import app.calendar.PickerClickHandler;
import app.calendar.PickerWheelListener;
import app.config.AppSettings;

import cn.teldeza.water.R;

import com.cncoderx.wheelview.Wheel3DView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 时间选择控件
 */
public class PickerView extends RelativeLayout {

    public interface OnPickerChangeListener {
        void onDateChanged(int year, int month, int day, boolean isLunar);
        void onTimeChanged(int hour, int minute);
    }

    /**
     * One entry of the mode 0 date wheel: the solar date with its 1-to-7 weekday, plus the
     * matching lunar date.
     */
    public class DateItem {

        public int lunarYear, lunarMonth, lunarDay;
        public int year, month, day, weekday;
    }

    public        RelativeLayout container;
    public        Wheel3DView    yearWheel;
    public        Wheel3DView    monthWheel;
    public        Wheel3DView    dayWheel;
    public        String[]       years;
    public        String[]       months;
    public        String[]       lunarMonths;
    public        String[]       hours;
    public        String[]       minutes;
    public        String[]       days;
    /**
     * 0 for the date-and-time layout set by setDateTime, 1 for the year-month-day layout set by
     * setYearMonthDay.
     */
    public        int            mode        = 0;
    public        boolean        lunar       = false;
    public        ImageView      lunarIndicator;
    public        ImageView      solarIndicator;
    /**
     * Labels shown on the first wheel in mode 0; index i here matches index i in dateItems.
     */
    public        ArrayList<String>   dateLabels  = new ArrayList<>();
    public        ArrayList<DateItem> dateItems   = new ArrayList<>();
    public        int            todayYear;
    public        int            todayMonth;
    public        int            todayDay;
    public        OnPickerChangeListener pickerListener;

    /**
     * Field initializers run before the constructor body, so both handlers exist by the time init
     * attaches them.
     */
    public OnClickListener containerClickListener = new PickerClickHandler(this);
    public com.cncoderx.wheelview.OnWheelChangedListener wheelChangeListener = new PickerWheelListener(this);

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PickerView(Context context) {
        super(context);
        init();
    }

    public final void init() {

        int idx = 0;

        // Inflates the layout into this view, so the wheels and indicators are found beneath it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.picker_view, this);
        yearWheel = (Wheel3DView) view.findViewById(R.id.picker_wheel_year);
        monthWheel = (Wheel3DView) view.findViewById(R.id.picker_wheel_month);
        dayWheel = (Wheel3DView) view.findViewById(R.id.picker_wheel_day);
        container = (RelativeLayout) view.findViewById(R.id.picker_container);
        lunarIndicator = (ImageView) view.findViewById(R.id.picker_lunar_indicator);
        solarIndicator = (ImageView) view.findViewById(R.id.picker_solar_indicator);

        container.setOnClickListener(containerClickListener);
        yearWheel.setOnWheelChangedListener(wheelChangeListener);
        monthWheel.setOnWheelChangedListener(wheelChangeListener);
        dayWheel.setOnWheelChangedListener(wheelChangeListener);

        lunarMonths = LunarCalendar.lunarMonthNames;
        // 199 labels for 1901 to 2099, so year y sits at index y - 1901.
        this.years = new String[200 - 1];
        for (idx = 1; idx < 200; idx++) {
            this.years[idx - 1] = (idx + 1900) + "年";
        }
        months = new String[]{"01月", "02月", "03月", "04月", "05月", "06月",
                "07月", "08月", "09月", "10月", "11月", "12月"};

        hours = new String[]{"00时", "01时", "02时", "03时", "04时", "05时",
                "06时", "07时", "08时", "09时", "10时", "11时",
                "12时", "13时", "14时", "15时", "16时", "17时",
                "18时", "19时", "20时", "21时", "22时", "23时"};

        minutes = new String[]{"00分", "01分", "02分", "03分", "04分", "05分",
                "06分", "07分", "08分", "09分", "10分", "11分",
                "12分", "13分", "14分", "15分", "16分", "17分",
                "18分", "19分", "20分", "21分", "22分", "23分",
                "24分", "25分", "26分", "27分", "28分", "29分",
                "30分", "31分", "32分", "33分", "34分", "35分",
                "36分", "37分", "38分", "39分", "40分", "41分",
                "42分", "43分", "44分", "45分", "46分", "47分",
                "48分", "49分", "50分", "51分", "52分", "53分",
                "54分", "55分", "56分", "57分", "58分", "59分"};

        // Read once; setDateTime compares each listed date with it to label today's entry.
        Calendar now = Calendar.getInstance();
        todayYear = now.get(Calendar.YEAR);
        todayMonth = now.get(Calendar.MONTH) + 1;
        todayDay = now.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 日期时间选择器(日期 时:分)，日期为所给日期前后各约三十天
     * 
     * @param hour
     *            时
     * @param minute
     *            分
     * @param isLunar
     *            是否农历
     */
    public void setDateTime(int year, int month, int day, int hour, int minute, boolean isLunar) {

        // In this mode monthWheel and dayWheel hold hours and minutes, not months and days.
        mode = 0;
        this.lunar = isLunar;

        int nYear = 0, nMonth = 0, nDay = 0;

        if (isLunar) {
            solarIndicator.setVisibility(View.INVISIBLE);
            lunarIndicator.setVisibility(View.VISIBLE);
        } else {
            solarIndicator.setVisibility(View.VISIBLE);
            lunarIndicator.setVisibility(View.INVISIBLE);
        }

        ViewGroup.LayoutParams params = monthWheel.getLayoutParams();
        // The hour and minute wheels each take 2/7 of the screen width stored in AppSettings.
        params.width = AppSettings.screenWidth * 2 / 7;
        monthWheel.setLayoutParams(params);

        params = dayWheel.getLayoutParams();
        params.width = AppSettings.screenWidth * 2 / 7;
        dayWheel.setLayoutParams(params);

        Calendar calendar = Calendar.getInstance();
        int selectedIndex = 0;
        if (isLunar) {
            // A lunar date is first turned into its solar date, because the list below is built by
            // stepping a solar Calendar; the result is read as year, month, day.
            long[] solar = LunarCalendar.getInstance().lunarToSolar(year, month, day, false);
            nYear = (int) solar[0];
            nMonth = (int) solar[1];
            nDay = (int) solar[2];
        } else {
            nYear = year;
            nMonth = month;
            nDay = day;
        }

        calendar.set(nYear, nMonth - 1, nDay);
        // Starting 30 days back and adding a day before each entry makes the 60 entries run from
        // 29 days before the given date to 30 days after it, with the given date at index 29.
        calendar.add(Calendar.DATE, -30);

        dateLabels.clear();
        dateItems.clear();
        for (int index = 0; index < 60; index++) {
            int week_num;
            calendar.add(Calendar.DATE, 1);
            nYear = calendar.get(Calendar.YEAR);
            nMonth = calendar.get(Calendar.MONTH) + 1;
            nDay = calendar.get(Calendar.DAY_OF_MONTH);
            week_num = calendar.get(Calendar.DAY_OF_WEEK);

            DateItem item = new DateItem();
            item.year = nYear;
            item.month = nMonth;
            item.day = nDay;
            item.weekday = week_num;
            long[] lunarDate = LunarCalendar.getInstance().solarToLunar(item.year, item.month, item.day);
            item.lunarYear = (int) lunarDate[0];
            item.lunarMonth = (int) lunarDate[1];
            item.lunarDay = (int) lunarDate[2];
            dateItems.add(item);

            if (nDay == todayDay && nMonth == todayMonth && nYear == todayYear) {
                // weekdayNames is indexed by DAY_OF_WEEK - 1, so Sunday is element 0; today's
                // entry carries the today prefix in place of the date.
                this.dateLabels.add("今天" + LunarCalendar.weekdayNames[week_num - 1]);
            } else if (isLunar) {
                // Lunar month and day are 1-based, so one is subtracted before they index the name
                // tables.
                this.dateLabels.add(LunarCalendar.lunarMonthNames[item.lunarMonth - 1] + LunarCalendar.lunarDayNames[item.lunarDay - 1] + LunarCalendar.weekdayNames[week_num - 1]);
            } else {
                this.dateLabels.add(nMonth + "月" + nDay + "日" + LunarCalendar.weekdayNames[week_num - 1]);
            }

            // Matches on solar fields for solar input and on lunar fields for lunar input, as the
            // caller passed them; if nothing matches, the first entry stays selected.
            if ((!isLunar && nDay == day && nMonth == month && nYear == year)
                    || (isLunar && item.lunarDay == day && item.lunarMonth == month && item.lunarYear == year)) {
                selectedIndex = index;
            }

        }
        // The date list does not wrap, unlike the year wheel in mode 1.
        yearWheel.setCyclic(false);
        yearWheel.setEntries(dateLabels);
        yearWheel.setCurrentIndex(selectedIndex);

        monthWheel.setEntries(hours);
        // hour and minute are used directly as indexes, so they must be 0 to 23 and 0 to 59.
        monthWheel.setCurrentIndex(hour);

        dayWheel.setEntries(minutes);
        dayWheel.setCurrentIndex(minute);
    }

    /**
     * 年月日，三级联动
     * 
     * @param year
     *            年
     * @param month
     *            月
     * @param day
     *            日
     * @param lunar
     *            是否显示农历
     */
    public void setYearMonthDay(int year, int month, int day, boolean lunar) {

        mode = 1;
        this.lunar = lunar;
        // Only this mode makes the container visible.
        container.setVisibility(View.VISIBLE);
        if (lunar) {
            solarIndicator.setVisibility(View.INVISIBLE);
            lunarIndicator.setVisibility(View.VISIBLE);
        } else {
            solarIndicator.setVisibility(View.VISIBLE);
            lunarIndicator.setVisibility(View.INVISIBLE);
        }

        ViewGroup.LayoutParams params = monthWheel.getLayoutParams();
        params.width = AppSettings.screenWidth * 2 / 7;
        monthWheel.setLayoutParams(params);

        params = dayWheel.getLayoutParams();
        params.width = AppSettings.screenWidth * 2 / 7;
        dayWheel.setLayoutParams(params);

        yearWheel.setCyclic(true);
        yearWheel.setEntries(years);
        // year must lie between 1901 and 2099 for the index to fall inside years.
        yearWheel.setCurrentIndex(year - 1901);

        if (lunar) {
            monthWheel.setEntries(lunarMonths);

        } else {
            monthWheel.setEntries(months);
        }
        // month is 1-based, and the wheel index is month - 1 for both the solar and the lunar
        // names.
        monthWheel.setCurrentIndex(month - 1);
        // The day list is set last, once year and month are known.
        updateDays(year, month, day, lunar);
    }

    /**
     * Replaces the day wheel's entries with one label per day of the given month and selects day,
     * clamped to the month length: day 31 in a 30-day month selects the 30th, at index 29. Lunar
     * labels are the first count entries of lunarDayNames; solar ones are two-digit numbers such
     * as "05日".
     */
    public final void updateDays(int year, int month, int day, boolean lunar) {

        int count;
        int daysIndex = 0;
        if (lunar) {
            daysIndex = day;
            count = LunarCalendar.getInstance().getLunarDaysInMonth(year, month);
            this.days = new String[count];
            for (int index = 0; index < count; ++index) {
                this.days[index] = LunarCalendar.lunarDayNames[index];
            }
            dayWheel.setEntries(days);
            if (day > count) {
                daysIndex = count;
            }
        } else {
            daysIndex = day;
            count = LunarCalendar.getInstance().getDaysInMonth(year, month);
            this.days = new String[count];
            for (int index = 0; index < count; ++index) {
                this.days[index] = (index < 9 ? "0" : "") + (index + 1) + "日";
            }
            dayWheel.setEntries(days);
            if (day > count) {
                daysIndex = count;
            }
        }
        // daysIndex is 1-based up to this point.
        dayWheel.setCurrentIndex(daysIndex - 1);
    }

    /**
     * Set date change listener. Listen the date selector change action.
     * 
     * @param listener
     */
    public void setPickerViewListener(OnPickerChangeListener listener) {
        pickerListener = listener;
    }

    // region Static methods
    // ---------------------------------------------------------------

    /**
     * The year or month wheel moved in mode 1: rebuilds the day wheel for that month and reports
     * the date. While setYearMonthDay swaps the wheels' entries, the month wheel may still hold an
     * hour index (over 12): that call waits for the month wheel's own.
     */
    public static void onYearMonthDayChanged(PickerView view, int year, int month, int day, boolean isLunar) {
        if (month > 12) {
            return;
        }
        view.updateDays(year, month, day, isLunar);
        if (view.pickerListener != null) {
            // Reports the day read back from the wheel, which updateDays may have clamped, rather
            // than the day passed in.
            view.pickerListener.onDateChanged(year, month, view.dayWheel.getCurrentIndex() + 1, isLunar);
        }
    }

    public static RelativeLayout getContainer(PickerView view) {
        return view.container;
    }

    public static void refreshDays(PickerView view, int year, int month, int day, boolean isLunar) {
        view.updateDays(year, month, day, isLunar);
    }

    public static boolean setLunar(PickerView view, boolean isLunar) {
        // Changes only the flag; the indicators and wheel entries stay as they are until
        // setDateTime or setYearMonthDay runs again.
        view.lunar = isLunar;
        return view.lunar;
    }

    public static OnPickerChangeListener getPickerListener(PickerView view) {
        return view.pickerListener;
    }

    public static Wheel3DView getYearWheel(PickerView view) {
        return view.yearWheel;
    }

    public static Wheel3DView getMonthWheel(PickerView view) {
        return view.monthWheel;
    }

    public static Wheel3DView getDayWheel(PickerView view) {
        return view.dayWheel;
    }

    public static int getMode(PickerView view) {
        return view.mode;
    }

    public static boolean isLunar(PickerView view) {
        return view.lunar;
    }

    public static ImageView getLunarIndicator(PickerView view) {
        return view.lunarIndicator;
    }

    public static ImageView getSolarIndicator(PickerView view) {
        return view.solarIndicator;
    }

    public static int getTodayDay(PickerView view) {
        return view.todayDay;
    }

    public static int getTodayMonth(PickerView view) {
        return view.todayMonth;
    }

    public static int getTodayYear(PickerView view) {
        return view.todayYear;
    }

    // endregion
}
