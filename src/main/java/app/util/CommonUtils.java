/*
 * Static helpers for converting dp to pixels with a cached screen density, parsing and formatting
 * colors as "#aarrggbb", hashing to lowercase MD5 hex, and showing toasts through ToastFactory.
 * The last toast is kept in a static field so the next showToast call can cancel it first.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import ui.toast.ToastApi;
import ui.toast.ToastFactory;

import java.security.MessageDigest;

public class CommonUtils {
	public static ToastApi currentToast;
	/**
	 * -1 means unset. The first dpToPx call stores the density, and later calls reuse it whatever
	 * context they pass.
	 */
	public static float cachedDensity = -1;

	public static int dpToPx(Context context, float dp) {
		if (cachedDensity == -1){
			cachedDensity = context.getResources().getDisplayMetrics().density;
		}
		// Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 and 3 dp give 4.5
		// + 0.5 = 5.
		return (int)(cachedDensity * dp + 0.5f);
	}

	// accepts "#rrggbb" or "#aarrggbb"
	public static int parseColor(String color) {
		// A string longer than eight characters is split into color and alpha: "#80ff0000" becomes
		// "#ff0000" with alpha "80", while "#rrggbb" gets alpha "ff".
		return color.length() > 8 ? parseColorWithAlpha("#" + color.substring(3), color.substring(1, 3)) : parseColorWithAlpha(color, "ff");
	}

	public static int parseColorWithAlpha(String color, String alpha) {
		int parsed = 0;
		try {
			String argb = "#" + alpha + color.substring(1);
			parsed = Color.parseColor(argb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays 0, which is transparent black, when parsing fails.
		return parsed;
	}

	public static String colorToHex(int color) {
		String a = Integer.toHexString(Color.alpha(color));
		if (a.length() < 2) {
			a = "0" + a;
		}

		String r = Integer.toHexString(Color.red(color));
		if (r.length() < 2) {
			r = "0" + r;
		}

		String g = Integer.toHexString(Color.green(color));
		if (g.length() < 2) {
			g = "0" + g;
		}

		String b = Integer.toHexString(Color.blue(color));
		if (b.length() < 2) {
			b = "0" + b;
		}

		// Each channel is padded to two digits, so the result always has the "#aarrggbb" shape
		// that parseColor accepts.
		return "#" + a + r + g + b;
	}

	public static void showToast(Context c, String message){
		if(currentToast != null){
			currentToast.cancel();
			currentToast = null;
		}

		currentToast = ToastFactory.create(c, message, Toast.LENGTH_SHORT);
		currentToast.setText(message);
		currentToast.show();
	}

	public static byte[] md5(byte[] data){
		MessageDigest c = null;
		try{
			c = MessageDigest.getInstance("MD5");
		}catch(Exception e){
			e.printStackTrace();
			c = null;
		}

		if (c != null){
			c.update(data);
			return c.digest();
		}

		return null;
	}

	public static String md5Hex(String data){
		if (TextUtils.isEmpty(data)){
			return "";
		}else{
			return toHex(md5(data.getBytes()));
		}
	}

	public static String toHex(byte[] data){
		if(data == null){
			return null;
		}

		final String HEX = "0123456789abcdef";

		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Masking with 0x0f drops the sign extension of negative bytes, so byte -1 gives "ff".
			sb.append(HEX.charAt((data[i] >> 4) & 0x0f)).append(HEX.charAt(data[i] & 0x0f));
		}
		return sb.toString();
	}
	
}
