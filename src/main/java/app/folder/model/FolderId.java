package app.folder.model;

/**
 * Immutable holder for one folder id, fixed at construction.
 */
public class FolderId {
    public final long folderId;

    public FolderId(long folderId) {
        this.folderId = folderId;
    }
}
