/*
 * Deletes the current note when the positive button of the delete confirmation is pressed. It does
 * this through the activity that the menu listener holds.
 */
package app.almanac;

import android.content.DialogInterface;

import cn.teldeza.water.details.NoteDetailsActivity;

public class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {

    public final NoteMenuListener menuListener;

    public DeleteConfirmListener(NoteMenuListener noteMenuListener) {
        this.menuListener = noteMenuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The note id is read from the activity at click time, not when the dialog was built.
        NoteDetailsActivity.requestDeleteNote(menuListener.activity, NoteDetailsActivity.getNoteId(menuListener.activity));
    }
}
