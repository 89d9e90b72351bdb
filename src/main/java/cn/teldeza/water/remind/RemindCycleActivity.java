/*
 * Shows the four repeat choices for a reminder (none, weekly, monthly, yearly) and labels each
 * with the weekday, day or month-and-day of the date passed in the intent. onCreate reads the
 * date, lunar flag and yearly-only flag before calling updateViews, because updateViews labels and
 * colours the choices from those fields. When the date is lunar it is converted to a solar date
 * only to find the weekday. The static getters give the shared click listener access to the text
 * views and the yearly-only flag.
 */
package cn.teldeza.water.remind;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.calendar.CycleOptionClickListener;
import app.calendar.sanfu.LunarCalendar;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import java.util.Calendar;

public class RemindCycleActivity extends YSBaseActivity {

	public TextView noRepeatText;
	public TextView weekText;
	public TextView monthText;
	public TextView yearText;

	/**
	 * Only greys the first three choices; all four still get the click listener.
	 */
	public boolean yearlyOnly = false;

	public int year, month, day;
	public boolean isLunar;

	public View.OnClickListener clickListener = new CycleOptionClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_cycle);
		ViewGroup contentGroup = (ViewGroup) findViewById(R.id.contentGroup);
		setupContentGroup(contentGroup);
		year = getIntent().getIntExtra("year", 0);
		month = getIntent().getIntExtra("month", 0);
		day = getIntent().getIntExtra("date", 0);
		isLunar = getIntent().getBooleanExtra("is_lunar", false);
		yearlyOnly = getIntent().getBooleanExtra("yearly_only", false);

		updateViews();
	}

	public final void updateViews() {
		noRepeatText = (TextView) findViewById(R.id.itemText0);
		weekText = (TextView) findViewById(R.id.itemText1);
		monthText = (TextView) findViewById(R.id.itemText2);
		yearText = (TextView) findViewById(R.id.itemText3);

		noRepeatText.setOnClickListener(clickListener);
		weekText.setOnClickListener(clickListener);
		monthText.setOnClickListener(clickListener);
		yearText.setOnClickListener(clickListener);

		if (yearlyOnly) {
			int disableColor = getResources().getColor(R.color.item_disable_text);
			noRepeatText.setTextColor(disableColor);
			weekText.setTextColor(disableColor);
			monthText.setTextColor(disableColor);
		}

		// A missing extra reads as 0, so any missing part of the date skips the labelling and
		// leaves the layout's own text.
		if (year != 0 && month != 0 && day != 0) {
			// 农历日期先换算成公历用于计算星期，字段仍保留农历值用于显示
			int solarYear = year;
			int solarMonth = month;
			int solarDay = day;
			if (isLunar) {
				// The result is read as year, month, day at indexes 0, 1 and 2.
				long[] gregorian = LunarCalendar.getInstance().lunarToSolar(year, month, day, false);
				solarYear = (int) gregorian[0];
				solarMonth = (int) gregorian[1];
				solarDay = (int) gregorian[2];
			}

			Calendar calendar = Calendar.getInstance();
			// Calendar months start at 0, so solar March 5 becomes set(year, 2, 5).
			calendar.set(solarYear, solarMonth - 1, solarDay);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weekdayNames from 0.
			weekText.setText("按周重复，每周（" + LunarCalendar.weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1] + ")");
			if (isLunar) {
				// Lunar day and month index the name tables from 1, so lunar day 30 reads
				// lunarDayNames[29].
				monthText.setText("按月重复，每月（" + LunarCalendar.lunarDayNames[day - 1] + "）");
				yearText.setText("按年重复，每年（" + LunarCalendar.lunarMonthNames[month - 1] + LunarCalendar.lunarDayNames[day - 1] + "）");
			} else {
				// Pads the day to two digits, so day 5 shows as 05日.
				monthText.setText("按月重复，每月（" + (day < 10 ? "0" : "") + day + "日）");
				// Pads both parts, so month 3 day 5 reads 03月05日 and month 11 day 12 reads 11月12日.
				yearText.setText("按年重复，每年（" + (month < 10 ? "0" : "") +  month+ (day < 10 ? "月0" : "月") + day + "日）");
			}
		}
	}

	/**
	 * These static accessors read live fields and return null before updateViews has run.
	 */
	public static TextView getNoRepeatText(RemindCycleActivity activity) {
		return activity.noRepeatText;
	}

	public static TextView getWeekText(RemindCycleActivity activity) {
		return activity.weekText;
	}

	public static TextView getMonthText(RemindCycleActivity activity) {
		return activity.monthText;
	}

	public static TextView getYearText(RemindCycleActivity activity) {
		return activity.yearText;
	}

	public static boolean isYearlyOnly(RemindCycleActivity activity) {
		return activity.yearlyOnly;
	}
}
