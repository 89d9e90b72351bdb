/*
 * Dialog button handler that passes its RemindSelectActivity to launchSettings on click; the
 * button index is ignored, so every button behaves alike.
 */
package app.calendar;

import android.content.DialogInterface;

import cn.teldeza.water.remind.RemindSelectActivity;

public class DialogConfirmListener implements DialogInterface.OnClickListener {

	public final RemindSelectActivity activity;

	public DialogConfirmListener(RemindSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		RemindSelectActivity.launchSettings(activity);
	}

}
