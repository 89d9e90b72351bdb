/*
 * Acts on the note menu choice by index: 0 asks the activity to share, 1 shows a confirmation
 * whose positive button deletes the note, and 2 opens folder selection for a result.
 */
package app.almanac;

import android.app.AlertDialog;
import android.content.Intent;

import app.core.OptionListFragment;
import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.folder.SelectFolderActivity;

public class NoteMenuListener implements OptionListFragment.OptionSelectListener
{
    public final NoteDetailsActivity activity;

    public NoteMenuListener(NoteDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int option)
    {
        if (option == 0)
        {
            NoteDetailsActivity.requestShareView(activity);
        } else if (option == 1)
        {
            // The negative button has no listener, so cancel only dismisses the dialog and nothing
            // is deleted.
            new AlertDialog.Builder(activity).setTitle("确认删除？").setMessage("删除后无法恢复")
                    .setPositiveButton("确定", new DeleteConfirmListener(this)).setNegativeButton(
                    "取消", null).create().show();
        } else if (option == 2)
        {
            Intent intent = new Intent(activity, SelectFolderActivity.class);
            activity.startActivityForResult(intent, 2); // SELECT_FOLDER
        }
    }
}
