/*
 * Positive-button handler of the delete confirmation dialog: it ignores which button was pressed
 * and hands the note's id to the fragment, which deletes on a worker thread.
 */
package app.feed.adapter;

import android.content.DialogInterface;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final MenuActionListener owner;
    public final Note note;

    public DeleteConfirmListener(MenuActionListener owner, Note note) {
        this.owner = owner;
        this.note = note;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NoteListFragment.deleteNote(owner.fragment, note.id);
    }
}
