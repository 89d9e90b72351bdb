package app.config;

/**
 * Process-wide values with no setup of their own; ToastFactory reads sdkInt, so set it before the
 * first toast.
 */
public class Settings2 {
	public static String tag="own";
	public static int sessionState=0;
	public static String channel;
	public static int sdkInt;
	public static int debugLevel;
	public static String deviceId;
	public static int timeout;
	public static int themeColor;
}
