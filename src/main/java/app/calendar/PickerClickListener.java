/*
 * Handles taps on the remind editor's views, switching on view id and reading or writing
 * EditRemindFragment state through its static accessors. The date tap swaps which of two icons is
 * visible; the cycle and notice taps start RemindCycleActivity and RemindNoticeActivity for
 * results under request codes 1 and 2, passing current state as extras. The three type taps set
 * the type, refresh the type icons, reload the date picker, and reset cycle and notices to that
 * type's defaults before refreshing their labels.
 */
package app.calendar;

import android.content.Intent;
import android.view.View;

import cn.teldeza.water.R;
import cn.teldeza.water.remind.RemindCycleActivity;
import cn.teldeza.water.remind.RemindNoticeActivity;

/** 提醒编辑页面的点击处理 */
public class PickerClickListener implements View.OnClickListener {
	
	public final EditRemindFragment owner;

	public PickerClickListener(EditRemindFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.date: {
				// 切换两个图标的显示
				if (EditRemindFragment.getDateIcon(this.owner).getVisibility() == View.VISIBLE) {
					EditRemindFragment.getDateIcon(this.owner).setVisibility(View.INVISIBLE);
					EditRemindFragment.getCycleIcon(this.owner).setVisibility(View.VISIBLE);
					return ;
				}
				EditRemindFragment.getDateIcon(this.owner).setVisibility(View.VISIBLE);
				EditRemindFragment.getCycleIcon(this.owner).setVisibility(View.INVISIBLE);
				return ;
			}
			case R.id.cycle: {
				// 选择周期
				Intent it = new Intent(this.owner.getContext(), RemindCycleActivity.class);
				// Day travels under the "date" key, and the stored lunar int is sent as a boolean.
				it.putExtra("year", EditRemindFragment.getYear(this.owner));
				it.putExtra("month", EditRemindFragment.getMonth(this.owner));
				it.putExtra("date", EditRemindFragment.getDay(this.owner));
				it.putExtra("is_lunar", EditRemindFragment.getLunar(this.owner) != 0);
				// Types 1 and 2 add yearly_only as true; type 0 sends no such extra.
				if (EditRemindFragment.getType(this.owner) == 1 || EditRemindFragment.getType(this.owner) == 2) {
					it.putExtra("yearly_only", true);
				}
				// The result returns to the fragment's onActivityResult with request code 1; the
				// notice screen uses 2, so the two codes must stay distinct.
				this.owner.startActivityForResult(it, 1);
				return ;
			}
			case R.id.notice: {
				// 选择提醒
				Intent it = new Intent(this.owner.getContext(), RemindNoticeActivity.class);
				// The notice collection itself is put as the extra, with the current type
				// alongside.
				it.putExtra("notice", EditRemindFragment.getNotices(this.owner));
				it.putExtra("type", EditRemindFragment.getType(this.owner));
				this.owner.startActivityForResult(it, 2);
				return ;
			}
			case R.id.type_cycle: {
				// 类型0：按日期和时间提醒
				EditRemindFragment.setType(this.owner, 0);
				EditRemindFragment.runUpdateTypeIcons(this.owner);
				// Type 0 loads date and time into the picker, while types 1 and 2 below load the
				// date alone.
				EditRemindFragment.getDatePicker(this.owner).setDateTime(EditRemindFragment.getYear(this.owner), EditRemindFragment.getMonth(this.owner), EditRemindFragment.getDay(this.owner), EditRemindFragment.getHour(this.owner), EditRemindFragment.getMinute(this.owner), EditRemindFragment.getLunar(this.owner) != 0);
				// Cycle resets to 0 for type 0 and to 4 for types 1 and 2.
				EditRemindFragment.setCycle(this.owner, 0);
				EditRemindFragment.runUpdateCycleLabel(this.owner);
				// Clearing first makes the defaults replace earlier notices rather than add to
				// them: type 0 ends holding just 0 and 5, types 1 and 2 just 0 and 1440.
				EditRemindFragment.getNotices(this.owner).clear();
				EditRemindFragment.getNotices(this.owner).add(0);
				EditRemindFragment.getNotices(this.owner).add(5);
				EditRemindFragment.runUpdateNoticeLabel(this.owner);
				return ;
			}
			case R.id.type_custom_repeat: {
				// 类型1：按日期提醒
				EditRemindFragment.setType(this.owner, 1);
				EditRemindFragment.runUpdateTypeIcons(this.owner);
				EditRemindFragment.getDatePicker(this.owner).setYearMonthDay(EditRemindFragment.getYear(this.owner), EditRemindFragment.getMonth(this.owner), EditRemindFragment.getDay(this.owner), EditRemindFragment.getLunar(this.owner) != 0);
				EditRemindFragment.setCycle(this.owner, 4);
				EditRemindFragment.runUpdateCycleLabel(this.owner);
				EditRemindFragment.getNotices(this.owner).clear();
				EditRemindFragment.getNotices(this.owner).add(0);
				EditRemindFragment.getNotices(this.owner).add(1440);
				EditRemindFragment.runUpdateNoticeLabel(this.owner);
				return ;
			}
			case R.id.type_regular_repeat: {
				// 类型2：按日期提醒
				EditRemindFragment.setType(this.owner, 2);
				EditRemindFragment.runUpdateTypeIcons(this.owner);
				EditRemindFragment.getDatePicker(this.owner).setYearMonthDay(EditRemindFragment.getYear(this.owner), EditRemindFragment.getMonth(this.owner), EditRemindFragment.getDay(this.owner), EditRemindFragment.getLunar(this.owner) != 0);
				EditRemindFragment.setCycle(this.owner, 4);
				EditRemindFragment.runUpdateCycleLabel(this.owner);
				EditRemindFragment.getNotices(this.owner).clear();
				EditRemindFragment.getNotices(this.owner).add(0);
				EditRemindFragment.getNotices(this.owner).add(1440);
				EditRemindFragment.runUpdateNoticeLabel(this.owner);
				return ;
			}
		}
	}

}
