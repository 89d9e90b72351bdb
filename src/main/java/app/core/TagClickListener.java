/*
 * Handles a tap on an OptionListFragment row: it closes the dialog, then reports the row's index,
 * parsed from its string tag, to the fragment's listener if one is set.
 */
package app.core;

import android.view.View;

public class TagClickListener implements View.OnClickListener {

	private final OptionListFragment fragment;

	public TagClickListener(OptionListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.dismiss();
		if (v.getTag() != null) {
			int index = Integer.valueOf(String.valueOf(v.getTag()));
			if (null != fragment.getListener()) {
				fragment.getListener().onOptionSelected(index);
			}
		}
	}

}
