/*
 * Acts on the option chosen from a search result's long-press menu. SearchItemListener stores the
 * note on the menu before showing it, and this listener reads it back.
 */
package app.search.listener;

import android.app.AlertDialog;
import android.content.Intent;

import app.core.OptionListFragment;
import app.feed.adapter.Note;

import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.search.SearchActivity;

public class NoteMenuListener implements OptionListFragment.OptionSelectListener {

    public final SearchActivity activity;

    public NoteMenuListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int position) {
        Note note = (Note) SearchActivity.getActionMenu(activity).getItem();
        // Position 0 is the only option, because SearchItemListener builds the menu with a single
        // entry.
        if (position == 0) {
            // encrypted notes open their details page instead of the delete dialog
            if (note.encrypted) {
                // Request code 1 is the same one SearchItemListener uses when it opens a note's
                // details.
                Intent intent = new Intent(activity.getApplicationContext(), NoteDetailsActivity.class);
                intent.putExtra("noteId", note.id);
                activity.startActivityForResult(intent, 1);
            } else {
                // No delete happens from this listener. Only the dialog's positive button, through
                // DeleteConfirmListener, calls the activity's delete.
                new AlertDialog.Builder(activity)
                        .setTitle("确认删除？")
                        .setMessage("删除后无法恢复")
                        .setPositiveButton("确定", new DeleteConfirmListener(this, note))
                        .setNegativeButton("取消", null)
                        .create().show();
            }
        }
    }
}
