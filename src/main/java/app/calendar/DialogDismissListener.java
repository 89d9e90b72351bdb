/*
 * Calls RemindSelectActivity.finishWithRemindOf on the held activity whenever the dialog it is set
 * on is dismissed, whatever closed it.
 */
package app.calendar;

import android.content.DialogInterface;

import cn.teldeza.water.remind.RemindSelectActivity;

public class DialogDismissListener implements DialogInterface.OnDismissListener {

	public final RemindSelectActivity activity;

	public DialogDismissListener(RemindSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		RemindSelectActivity.finishWithRemindOf(activity);
	}

}
