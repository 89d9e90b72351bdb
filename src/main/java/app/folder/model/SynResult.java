package app.folder.model;

/**
 * 同步结果的事件载体
 */
public class SynResult {
    /**
     * FolderFragment reloads folders when added > 0, otherwise recounts when removed > 0.
     */
    public final int added;
    public final int removed;

    public SynResult(int added, int removed) {
        this.added = added;
        this.removed = removed;
    }
}
