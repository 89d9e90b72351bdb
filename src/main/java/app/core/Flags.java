package app.core;

public class Flags {

	public static boolean flagA = false;
	public static boolean flagB = false;
	public static boolean flagC = false;
	/**
	 * Without an initializer this static boolean still starts false, like the others.
	 */
	public static boolean flagD;

}
