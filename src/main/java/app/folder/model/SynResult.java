package app.folder.model;

/**
 * 同步结果的事件载体
 */
public class SynResult {
    /**
     * Entries applied by the folder sync and by the note sync. FolderFragment reloads folders
     * when foldersSynced > 0, otherwise recounts when notesSynced > 0.
     */
    public final int foldersSynced;
    public final int notesSynced;

    public SynResult(int foldersSynced, int notesSynced) {
        this.foldersSynced = foldersSynced;
        this.notesSynced = notesSynced;
    }
}
