package app.config;

/**
 * Process-wide values with no setup of their own; ToastFactory reads sdkInt, so set it before the
 * first toast.
 */
public class AppSettings {
	public static String channel="own";
	public static int defaultTextColor=0;
	/** Directory for compressed images and screenshots, ending with "/". */
	public static String cacheDir;
	public static int sdkInt;
	public static int screenWidth;
	public static String versionName;
	public static int versionCode;
	public static int themeColor;
}
