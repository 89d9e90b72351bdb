/*
 * Save-button handler that serialises the fragment's remind to JSON, stores the string or null on
 * RemindSelectActivity, then either shows the permission prompt or finishes with that remind.
 */
package app.calendar;

import android.text.TextUtils;
import android.view.View;

import app.notes.util.NoteTextFormatter;
import cn.teldeza.water.remind.RemindSelectActivity;

import org.json.JSONObject;

public class SelectSaveListener implements View.OnClickListener {
	
	public final RemindSelectActivity activity;
	
	public SelectSaveListener(RemindSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// The reference must still hold the fragment, or the toJson call throws
		// NullPointerException.
		EditRemindFragment fragment = RemindSelectActivity.getFragmentRef(this.activity).get();
		JSONObject newJson = fragment.toJson();
		if (newJson != null) {
			RemindSelectActivity.setRemind(this.activity, newJson.toString());
		} else {
			// A null remind counts as empty below, so the screen finishes without the prompt.
			RemindSelectActivity.setRemind(this.activity, null);
		}
		// The prompt appears only when a remind exists and notifications are off. Otherwise the
		// screen finishes at once.
		if (! TextUtils.isEmpty(RemindSelectActivity.getRemind(this.activity)) && ! NoteTextFormatter.areNotificationsEnabled(activity.getApplicationContext())) {
			RemindSelectActivity.showPermissionPrompt(this.activity);
		} else {
			RemindSelectActivity.finishWithRemindOf(this.activity);
		}
	}
}
