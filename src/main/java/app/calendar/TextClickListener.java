/*
 * Click handler for one day-grid slot; it opens the festival page for the title captured at bind
 * time, using the adapter's context reached through the holder.
 */
package app.calendar;

import android.view.View;

import app.notes.util.NoteTextFormatter;

// 点击日期项
public class TextClickListener implements View.OnClickListener {
	
	public final RemindAdapter.DayGridHolder holder;
	public final String text;

	public TextClickListener(RemindAdapter.DayGridHolder holder, String text) {
		this.holder = holder;
		this.text = text;
	}

	@Override
	public void onClick(View view) {
		NoteTextFormatter.openFestivalPage(RemindAdapter.getContext(this.holder.getAdapter()), this.text);
	}

}
