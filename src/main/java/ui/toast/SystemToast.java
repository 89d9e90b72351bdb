/*
 * Adapts the platform android.widget.Toast to ToastApi by forwarding every call to one Toast that
 * the constructor creates with empty text.
 */
package ui.toast;

import android.content.Context;

public class SystemToast implements ToastApi {
	public SystemToast(Context context) {
		this.context = context;
		this.toast = android.widget.Toast.makeText(this.context, "", android.widget.Toast.LENGTH_SHORT);
	}

	public static ToastApi makeText(Context context, String message, long duration) {
		ToastApi toast = new SystemToast(context);
		toast.setText(message);
		// Unlike CustomToast.makeText, this sets no gravity, so the platform default position
		// applies.
		toast.setDuration(duration);
		return toast;
	}

	@Override
	public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
		this.toast.setGravity(gravity, xOffset, yOffset);
		return this;
	}

	@Override
	public ToastApi setDuration(long duration) {
		// The value is cast to int and passed to the platform, which takes its LENGTH_SHORT or
		// LENGTH_LONG constants rather than milliseconds.
		this.toast.setDuration(((int) duration));
		return this;
	}

	@Override
	public ToastApi setText(String s) {
		this.toast.setText(s);
		return this;
	}

	@Override
	public void show() {
		if (this.toast != null) {
			this.toast.show();
		}
	}

	@Override
	public void cancel() {
		if (this.toast != null) {
			this.toast.cancel();
		}
	}

	public Context context;
	public android.widget.Toast toast;
}
