/*
 * Copies picker changes into EditRemindFragment through its static setters, then refreshes labels.
 * Time changes store hour and minute and refresh the date label only; date changes store year,
 * month, day and the lunar flag, clamp lunar values, then refresh both date and cycle labels.
 */
package app.calendar;

import cn.teldeza.water.remind.PickerView;

public class PickerChangeListener implements PickerView.OnPickerChangeListener {
	
	public final EditRemindFragment owner;

	public PickerChangeListener(EditRemindFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onTimeChanged(int hour, int minute) {
		EditRemindFragment.setHour(this.owner, hour);
		EditRemindFragment.setMinute(this.owner, minute);
		EditRemindFragment.runUpdateDateLabel(this.owner);
	}

	@Override
	public void onDateChanged(int year, int monthOfYear, int dayOfMonth, boolean isLunar) {
		EditRemindFragment.setYear(this.owner, year);
		EditRemindFragment.setMonth(this.owner, monthOfYear);
		EditRemindFragment.setDay(this.owner, dayOfMonth);
		// The flag is stored as 1 or 0, which PickerClickListener reads back as getLunar != 0.
		EditRemindFragment.setLunar(this.owner, isLunar ? 1 : 0);
		if (isLunar) {
			// Clamping reads back the just-stored values: a lunar month of 13 becomes 12 and a
			// lunar day of 0 becomes 1; non-lunar dates pass unchanged.
			if (EditRemindFragment.getMonth(this.owner) < 1) {
				EditRemindFragment.setMonth(this.owner, 1);
			} else if (EditRemindFragment.getMonth(this.owner) > 12) {
				EditRemindFragment.setMonth(this.owner, 12);
			}
			if (EditRemindFragment.getDay(this.owner) < 1) {
				EditRemindFragment.setDay(this.owner, 1);
			} else if (EditRemindFragment.getDay(this.owner) > 30) {
				EditRemindFragment.setDay(this.owner, 30);
			}
		}
		// Labels refresh only after clamping, so they show the corrected values.
		EditRemindFragment.runUpdateDateLabel(this.owner);
		EditRemindFragment.runUpdateCycleLabel(this.owner);
	}

}
