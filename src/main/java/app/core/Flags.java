/*
 * Holds process-wide static boolean switches that any code can set and read; all start false.
 */
package app.core;

public class Flags {

	public static boolean refreshAllNotes = false;
	public static boolean refreshFolderNotes = false;
	public static boolean folderChanged = false;
	public static boolean countChanged;

}
