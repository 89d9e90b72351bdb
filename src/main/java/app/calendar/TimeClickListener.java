/*
 * Click handler for one time row; it reports the row's id to the adapter's ItemSelectListener,
 * which must be non-null when the click arrives.
 */
package app.calendar;

import android.view.View;

// 选择时间
public class TimeClickListener implements View.OnClickListener {
	
	public final RemindAdapter.TimesHolder holder;
	public final long noteId;

	public TimeClickListener(RemindAdapter.TimesHolder holder, long noteId) {
		this.holder = holder;
		this.noteId = noteId;
	}

	@Override
	public void onClick(View view) {
		RemindAdapter.getListener(this.holder.getAdapter()).onItemSelected(this.noteId);
	}

}
