/*
 * Lets the user pick up to three reminder lead times from eight fixed offsets, stored in minutes.
 * The "notice" extra preselects matching offsets, initViews binds the eight rows and their icons
 * by index, and a shared toggle listener changes the selected flags through the static accessors.
 * Each toggle is expected to be followed by refreshLabelsFor, which greys the unselected rows once
 * three are chosen. finish always returns the chosen minutes, so every way of closing the screen
 * reports a result.
 */
package cn.teldeza.water.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.CloseClickListener;
import app.calendar.NoticeToggleListener;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import java.util.ArrayList;

public class RemindNoticeActivity extends YSBaseActivity {

	/**
	 * Index i lines up with row i in every view array, so 24 * 60 = 1440 is the one-day row at
	 * index 5.
	 */
	public int[] noticeMinutes = new int[] {0, 5, 15, 30, 60, 24 * 60, 24 * 60 * 2, 24 * 60 * 3}; // 分钟
	public boolean[] selected = new boolean[] {false, false, false, false, false, false, false, false};
	public RelativeLayout[] itemLayouts = new RelativeLayout[8];
	public TextView[] itemTexts = new TextView[8];
	public ImageView[] uncheckedIcons = new ImageView[8];
	public ImageView[] checkedIcons = new ImageView[8];
	
	/**
	 * Any non-zero type hides the minute-based rows in initViews.
	 */
	public int type = 0;

	public View.OnClickListener itemClickListener = new NoticeToggleListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_notice);
		ViewGroup contentGroup = (ViewGroup) findViewById(R.id.contentGroup);
		setupContentGroup(contentGroup);
		type = getIntent().getIntExtra("type", 0);
		ArrayList<Integer> notice = getIntent().getIntegerArrayListExtra("notice");
		// A missing list counts as empty, so nothing is preselected.
		int noticeCount = notice != null ? notice.size() : 0;
		for (int i = 0; i < noticeCount; i++) {
			int minute = notice.get(i);
			// Values not in the table are dropped; for example, 10 gives -1. A repeated value just
			// sets the same flag again.
			int index = indexOfMinute(minute);
			if (index != -1) {
				selected[index] = true;
			}
		}
		initViews();
	}

	// 初始化View
	public final void initViews() {
		itemLayouts[0] =(RelativeLayout) findViewById(R.id.selectInRealTime);
		itemLayouts[1] =(RelativeLayout) findViewById(R.id.selectMin5);
		itemLayouts[2] =(RelativeLayout) findViewById(R.id.selectMin15);
		itemLayouts[3] =(RelativeLayout) findViewById(R.id.selectMin30);
		itemLayouts[4] =(RelativeLayout) findViewById(R.id.selectMin60);
		itemLayouts[5] =(RelativeLayout) findViewById(R.id.selectDay1);
		itemLayouts[6] =(RelativeLayout) findViewById(R.id.selectDay2);
		itemLayouts[7] =(RelativeLayout) findViewById(R.id.selectDay3);
		
		itemTexts[0] =(TextView) findViewById(R.id.itemText0);
		itemTexts[1] =(TextView) findViewById(R.id.itemText1);
		itemTexts[2] =(TextView) findViewById(R.id.itemText2);
		itemTexts[3] =(TextView) findViewById(R.id.itemText3);
		itemTexts[4] =(TextView) findViewById(R.id.itemText4);
		itemTexts[5] =(TextView) findViewById(R.id.itemText5);
		itemTexts[6] =(TextView) findViewById(R.id.itemText6);
		itemTexts[7] =(TextView) findViewById(R.id.itemText7);

		checkedIcons[0] = (ImageView) findViewById(R.id.iconSelectedIR);
		checkedIcons[1] = (ImageView) findViewById(R.id.iconSelectedMin5);
		checkedIcons[2] = (ImageView) findViewById(R.id.iconSelectedMin15);
		checkedIcons[3] = (ImageView) findViewById(R.id.iconSelectedMin30);
		checkedIcons[4] = (ImageView) findViewById(R.id.iconSelectedMin60);
		checkedIcons[5] = (ImageView) findViewById(R.id.iconSelectedD1);
		checkedIcons[6] = (ImageView) findViewById(R.id.iconSelectedD2);
		checkedIcons[7] = (ImageView) findViewById(R.id.iconSelectedD3);

		uncheckedIcons[0] = (ImageView) findViewById(R.id.iconUnselectedIR);
		uncheckedIcons[1] = (ImageView) findViewById(R.id.iconUnselectedMin5);
		uncheckedIcons[2] = (ImageView) findViewById(R.id.iconUnselectedMin15);
		uncheckedIcons[3] = (ImageView) findViewById(R.id.iconUnselectedMin30);
		uncheckedIcons[4] = (ImageView) findViewById(R.id.iconUnselectedMin60);
		uncheckedIcons[5] = (ImageView) findViewById(R.id.iconUnselectedD1);
		uncheckedIcons[6] = (ImageView) findViewById(R.id.iconUnselectedD2);
		uncheckedIcons[7] = (ImageView) findViewById(R.id.iconUnselectedD3);

		View confirmText = findViewById(R.id.back);
		confirmText.setOnClickListener(new CloseClickListener(this));

		// Hides rows 1 to 4 (5 to 60 minutes), leaving the immediate row and the 1-, 2- and 3-day
		// rows. A hidden row keeps its flag if the incoming list set it.
		if (type != 0) {
			itemLayouts[1].setVisibility(View.GONE);
			itemLayouts[2].setVisibility(View.GONE);
			itemLayouts[3].setVisibility(View.GONE);
			itemLayouts[4].setVisibility(View.GONE);
		}
		
		// Indexes all four view arrays with the same i, so they must stay as long as selected.
		for (int i = 0; i < selected.length; i++) {
			itemLayouts[i].setOnClickListener(itemClickListener);
			if (selected[i]) {
				checkedIcons[i].setVisibility(View.VISIBLE);
				uncheckedIcons[i].setVisibility(View.INVISIBLE);
			} else {
				checkedIcons[i].setVisibility(View.INVISIBLE);
				uncheckedIcons[i].setVisibility(View.VISIBLE);
			}
		}
		
		updateLabelColors();
	}

	@Override
	public void finish() {
		// Results follow table order, not input order: [60, 0] comes back as [0, 60]. An empty
		// list is still sent with RESULT_OK.
		Intent intent = new Intent();
		ArrayList<Integer> noticeList = new ArrayList<>();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				noticeList.add(noticeMinutes[i]);
			}
		}

		intent.putExtra("notice", noticeList);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	// 已选不足3个时才可以继续选择
	public final boolean canSelectMore() {
		int count = 0;
		for (boolean val : selected) {
			count += val ? 1 : 0;
		}
		// Counts the flags set; once three are set this returns false.
		return count < 3;
	}

	public final int indexOfMinute(int minute) {
		for (int i=0, size = noticeMinutes.length; i<size; ++i) {
			if (noticeMinutes[i] == minute) {
				return i;
			}
		}
		return -1;
	}

	public final void updateLabelColors() {
		// Below three choices every label uses the normal colour. At three, only the chosen labels
		// stay normal.
		if (canSelectMore()) {
			for (int i=0, size = selected.length; i<size; ++i) {
				itemTexts[i].setTextColor(getResources().getColor(R.color.item_text));
			}
		} else {
			for (int i=0, size = selected.length; i<size; ++i) {
				itemTexts[i].setTextColor(getResources().getColor(selected[i] ? R.color.item_text : R.color.item_disable_text));
			}
		}
	}

	/**
	 * Returns the live array, so writes by the listener change what finish reports.
	 */
	public static boolean[] getSelected(RemindNoticeActivity activity) {
		return activity.selected;
	}

	public static boolean isSelectable(RemindNoticeActivity activity) {
		return activity.canSelectMore();
	}

	public static ImageView[] getCheckedIcons(RemindNoticeActivity activity) {
		return activity.checkedIcons;
	}

	public static ImageView[] getUncheckedIcons(RemindNoticeActivity activity) {
		return activity.uncheckedIcons;
	}

	public static void refreshLabelsFor(RemindNoticeActivity activity) {
		activity.updateLabelColors();
	}
}
