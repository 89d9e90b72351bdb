package app.core;

public class Flags {

	public static boolean refreshAllNotes = false;
	public static boolean refreshFolderNotes = false;
	public static boolean folderChanged = false;
	/**
	 * Without an initializer this static boolean still starts false, like the others.
	 */
	public static boolean countChanged;

}
