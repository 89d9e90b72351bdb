/*
 * Click handler that flips one entry of RemindNoticeActivity's selection array, indexed by the
 * clicked view's tag, swaps that entry's checked and unchecked icons, then refreshes the labels.
 */
package app.calendar;

import android.view.View;

import cn.teldeza.water.remind.RemindNoticeActivity;

public class NoticeToggleListener implements View.OnClickListener {

	public final RemindNoticeActivity activity;

	public NoticeToggleListener(RemindNoticeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// A tag with no integer value, or an index outside the arrays, throws and is caught and
		// printed below.
		try {
			Object tag = view.getTag();
			if (tag != null) {
				// 是否支持修改
				int index = Integer.valueOf(String.valueOf(tag));
				// An entry already on can always be turned off; an off entry turns on only while
				// isSelectable reports true.
				if (RemindNoticeActivity.getSelected(this.activity)[index] || RemindNoticeActivity.isSelectable(this.activity)) {
					RemindNoticeActivity.getSelected(this.activity)[index] = !RemindNoticeActivity.getSelected(this.activity)[index];
					if (RemindNoticeActivity.getSelected(this.activity)[index]) {
						RemindNoticeActivity.getCheckedIcons(this.activity)[index].setVisibility(View.VISIBLE);
						RemindNoticeActivity.getUncheckedIcons(this.activity)[index].setVisibility(View.INVISIBLE);
					} else {
						RemindNoticeActivity.getCheckedIcons(this.activity)[index].setVisibility(View.INVISIBLE);
						RemindNoticeActivity.getUncheckedIcons(this.activity)[index].setVisibility(View.VISIBLE);
					}
					RemindNoticeActivity.refreshLabelsFor(this.activity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
