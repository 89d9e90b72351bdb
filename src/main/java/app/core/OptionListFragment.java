/*
 * Shows a list of strings as a dialog without a title, with one tappable row per string.
 * onCreateView builds the rows in code and tags each row with its index as a string. The shared
 * TagClickListener closes the dialog and passes that index to the listener set with setListener.
 * If there are no items, it falls back to the superclass view.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AppSettings;
import app.util.CommonUtils;
import androidx.fragment.app.DialogFragment;
import cn.teldeza.water.R;

public class OptionListFragment extends DialogFragment {

	private Context context;
	private String[] items;
	private Object item;
	private OptionSelectListener listener;
	private View.OnClickListener clickListener = new TagClickListener(this);

	public OptionListFragment(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle bundle) {
		View ret = null;

		// A null or empty array takes this branch, so no rows are built.
		if (null == items || items.length <= 0) {
			return super.onCreateView(layoutInflater, viewGroup, bundle);
		} else {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);

			int len = items.length;

			// 20 dp padding and 60 dp rows are converted to pixels for the device density.
			float tempPadding = 20;
			int padding = CommonUtils.dpToPx(context, tempPadding);
			int height = CommonUtils.dpToPx(context, 60);

			// Rows are AppSettings.screenWidth minus three paddings wide. At density 2, padding is
			// 40 px, so width is screenWidth minus 120.
			int width = AppSettings.screenWidth - padding * 3;

			for (int i = 0; i < len; i++) {
				RelativeLayout line = new RelativeLayout(context);
				// TagClickListener parses this index string back into the option number.
				line.setTag(String.valueOf(i));

				TextView tv = new TextView(context);
				tv.setTextSize(18);
				tv.setTextColor(getResources().getColor(R.color.colorDarkGrey));
				tv.setText(items[i]);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setPadding(padding, 0, padding, 0);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				line.addView(tv, lp);

				ImageView dividing = new ImageView(context);
				dividing.setBackgroundColor(getResources().getColor(R.color.line_divide));
				// The divider is a 2-pixel line one padding narrower than the row, centred and
				// pinned to the row's bottom; at density 2 it is 40 px narrower.
				lp = new RelativeLayout.LayoutParams(width - padding,
						2);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				line.addView(dividing, lp);

				// Every row shares one listener; only the tag tells the rows apart.
				line.setOnClickListener(clickListener);

				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
						width, height);
				layout.addView(line, layoutParam);
			}

			ret = layout;
		}
		return ret;
	}

	public void setListener(OptionSelectListener listener) {
		this.listener = listener;
	}
	
	public OptionSelectListener getListener() {
		return listener;
	}

	/**
	 * This item holds a caller value and is separate from the row view tags used for clicks.
	 */
	public void setItem(Object item) {
		this.item = item;
	}

	public Object getItem() {
		return item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dialog style without a title
		this.setStyle(STYLE_NO_TITLE, 0);
	}

	public interface OptionSelectListener {
		void onOptionSelected(int index);
	}

}
