/*
 * Handles the edit and menu buttons of the note screen. While an encrypted note is locked, both
 * buttons show an error on the password pad instead. Otherwise edit opens the editor for the
 * current note, and menu shows a reusable option dialog with share, delete and move.
 */
package app.almanac;

import android.content.Intent;
import android.view.View;

import app.core.OptionListFragment;
import cn.teldeza.water.R;
import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.edit.EditNoteActivity;

public class NoteEditClickListener implements View.OnClickListener
{
    public final NoteDetailsActivity activity;

    public NoteEditClickListener(NoteDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Both buttons are blocked while an encrypted note is still locked, that is, while the
        // unlocked flag is false.
        if (NoteDetailsActivity.getNoteData(activity).encrypted && !NoteDetailsActivity.isUnlocked(activity))
        {
            // Relies on the pad that the handler creates when it redraws a locked note.
            NoteDetailsActivity.getPasswordPad(activity).showError("该记录已加密，请输入密码解密");
            return;
        }
        switch (view.getId())
        {
            case R.id.details_action_edit:
                // A negative id means no note is loaded, so neither action runs; id 0 and above
                // pass.
                if (NoteDetailsActivity.getNoteId(activity) > -1L)
                {
                    Intent intent = new Intent(activity, EditNoteActivity.class);
                    intent.putExtra("noteId", NoteDetailsActivity.getNoteId(activity));
                    activity.startActivityForResult(intent, 1);
                    // Set right after the editor is launched, so redraws after returning do not
                    // show the password pad again.
                    NoteDetailsActivity.setUnlocked(activity, true);
                }
                break;
            case R.id.details_action_menu:
                if (NoteDetailsActivity.getNoteId(activity) > -1L)
                {
                    // The dialog is built once and kept on the activity; its three labels are
                    // options 0 to 2 in that order.
                    if (NoteDetailsActivity.getDialog(activity) == null)
                    {
                        NoteDetailsActivity.setDialog(activity, new OptionListFragment(
                                activity.getApplicationContext(), new String[]{"分享", "删除", "移动文件夹"}));
                        NoteDetailsActivity.getDialog(activity).setListener(
                                NoteDetailsActivity.getDialogListener(activity));
                    }
                    NoteDetailsActivity.getDialog(activity).show(activity.getSupportFragmentManager(), "menu");
                }
                break;
        }
    }
}
