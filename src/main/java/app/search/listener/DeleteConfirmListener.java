/*
 * Runs the delete for the note chosen in the search results once the user confirms in the dialog.
 * The owning menu listener supplies the activity.
 */
package app.search.listener;

import android.content.DialogInterface;

import app.feed.adapter.Note;

import cn.teldeza.water.search.SearchActivity;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final NoteMenuListener owner;

    public final Note note;
    public DeleteConfirmListener(NoteMenuListener owner, Note note) {
        this.owner = owner;
        this.note = note;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button that was pressed is not checked, because NoteMenuListener attaches this
        // listener to the positive button only.
        SearchActivity.deleteNoteFor(owner.activity, note.id);
    }
}
