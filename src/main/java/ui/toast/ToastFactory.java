/*
 * Chooses between CustomToast and SystemToast and forwards every ToastApi call to the chosen
 * delegate. The choice is made once per process: below KitKat, or when the app-ops check reports
 * notifications as not allowed, the window-based CustomToast is used. Otherwise the platform toast
 * is used.
 */
package ui.toast;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import app.config.AppSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastFactory implements ToastApi {
	/**
	 * Holds -1 until the first construction, then 1 for CustomToast or 0 for SystemToast. After
	 * that it stays fixed for the rest of the process.
	 */
	public static int useCustomToast = -1;
	public ToastApi delegate;

	public ToastFactory(Context context, String message, int duration) {
		// the window-based toast is used when system toasts would be blocked by disabled notifications
		if (useCustomToast == -1) {
			if (AppSettings.sdkInt >= Build.VERSION_CODES.KITKAT) {
				useCustomToast = (!areNotificationsEnabled(context) ? 1 : 0);
			} else {
				useCustomToast = 1;
			}
		}
		// The int duration is passed straight through, so Toast.LENGTH_SHORT (0) becomes 2000 ms
		// in CustomToast.
		this.delegate = (useCustomToast == 1 ? CustomToast.makeText(context, message, duration) : SystemToast.makeText(context, message, duration));
	}

	public static ToastApi create(Context context, String message, int duration) {
		return new ToastFactory(context, message, duration);
	}

	// queries AppOpsManager.checkOpNoThrow(OP_POST_NOTIFICATION, ...) via reflection
	public static boolean areNotificationsEnabled(Context context) {
		AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		try {
			Class appOpsClazz = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClazz.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
			Field opPostNotificationValue = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");
			// The field is static, so the argument passed to get is ignored.
			int value = ((Integer) opPostNotificationValue.get(Integer.class)).intValue();
			// MODE_ALLOWED means notifications are allowed; any reflection failure also
			// returns true, which selects SystemToast.
			return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, new Object[]{Integer.valueOf(value), Integer.valueOf(uid), pkg})).intValue() == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	@Override
	public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
		// Returns what the delegate returns, so chained calls continue on the delegate rather than
		// on this factory.
		return this.delegate.setGravity(gravity, xOffset, yOffset);
	}

	@Override
	public ToastApi setDuration(long duration) {
		return this.delegate.setDuration(duration);
	}

	@Override
	public ToastApi setText(String s) {
		return this.delegate.setText(s);
	}

	@Override
	public void show() {
		this.delegate.show();
	}

	@Override
	public void cancel() {
		this.delegate.cancel();
	}
}
