/*
 * Click handler that finishes the held RemindNoticeActivity on any click, whichever view it is
 * attached to.
 */
package app.calendar;

import android.view.View;

import cn.teldeza.water.remind.RemindNoticeActivity;

public class CloseClickListener implements View.OnClickListener {
	
	public final RemindNoticeActivity activity;

	public CloseClickListener(RemindNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.finish();
	}

}
