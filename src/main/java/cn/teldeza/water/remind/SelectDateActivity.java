/*
 * Shows a scrolling list of years from 1920 to 2099 through MonthAdapter, first scrolled to the
 * year passed in the intent or to the current year. A chosen date goes to DateResultListener,
 * which was created with this activity.
 */
package cn.teldeza.water.remind;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.DateResultListener;
import app.calendar.MonthAdapter;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectDateActivity extends YSBaseActivity {

	public ArrayList<Integer> years = new ArrayList<>();

	public MonthAdapter adapter;
	public RecyclerView recyclerView;

	public int year;
	public int startYear = 1920;

	public MonthAdapter.OnDateSelectedListener itemListener = new DateResultListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_date);
		ViewGroup contentGroup = (ViewGroup) findViewById(R.id.contentGroup);
		setupContentGroup(contentGroup);
		year = getIntent().getIntExtra("year", 0);
		// 0 means the extra was missing, so the current year is used instead.
		if (year == 0) {
			year = Calendar.getInstance().get(Calendar.YEAR);
		}
		initYearList();
	}

	public final void initYearList() {
		recyclerView = (RecyclerView) findViewById(R.id.yearListView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(linearLayoutManager);

		// The upper bound is excluded, so the list holds 180 years and ends at 2099.
		for (int i = startYear; i < 2100; i++) {
			years.add(i);
		}
		adapter = new MonthAdapter(getApplicationContext(), itemListener);
		adapter.setDates(years);
		recyclerView.setAdapter(adapter);
		// The position is the year minus startYear; 2024 scrolls to position 104.
		recyclerView.scrollToPosition(year - startYear);
	}
}
