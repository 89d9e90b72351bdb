/*
 * Handles the choice made in the long-press option menu for the note that
 * NoteListActions.onItemLongClick stored in that menu. Option 0 is the only option added there. It
 * either opens an encrypted note in the details screen or asks for confirmation before deleting.
 */
package app.feed.adapter;

import android.app.AlertDialog;
import android.content.Intent;

import app.core.OptionListFragment;
import cn.teldeza.water.details.NoteDetailsActivity;

public class MenuActionListener implements OptionListFragment.OptionSelectListener {
    public final NoteListFragment fragment;

    public MenuActionListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOptionSelected(int optionId) {
        // getItem returns the note set on the menu just before it was shown, cast back to Note.
        Note note = (Note) NoteListFragment.getActionMenu(fragment).getItem();
        if (optionId == 0) {
            // encrypted notes are opened instead of being deleted directly
            if (note.encrypted) {
                Intent intent = new Intent(fragment.getContext(), NoteDetailsActivity.class);
                intent.putExtra(Note.KeyId, note.id);
                // Request code 1 sends the details result to NoteListFragment.onActivityResult.
                fragment.startActivityForResult(intent, 1);
            } else {
                new AlertDialog.Builder(fragment.getContext())
                        .setTitle("确认删除？")
                        .setMessage("删除后无法恢复")
                        .setPositiveButton("确定", new DeleteConfirmListener(this, note))
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        }
    }
}
