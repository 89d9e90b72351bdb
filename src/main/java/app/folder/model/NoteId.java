package app.folder.model;

/**
 * Immutable holder for one note id, fixed at construction.
 */
public class NoteId {
    public final long noteId;

    public NoteId(long noteId) {
        this.noteId = noteId;
    }
}
