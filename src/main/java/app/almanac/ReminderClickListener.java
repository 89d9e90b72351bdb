/*
 * Sends a tap on the reminder detail row to the adapter's listener as onDetailClick, reaching it
 * through AlmanacAdapter.getListener.
 */
package app.almanac;

import android.view.View;

public class ReminderClickListener implements View.OnClickListener
{
	public final AlmanacAdapter.DetailViewHolder holder; // 日期事件
	public final AlmanacAdapter adapter;

	public ReminderClickListener(AlmanacAdapter.DetailViewHolder holder, AlmanacAdapter adapter)
	{
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view)
	{
		// DetailViewHolder installs this handler only when the listener was non-null, so this call
		// has a listener to reach.
		AlmanacAdapter.getListener(adapter).onDetailClick();
	}

}
