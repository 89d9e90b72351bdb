package app.ui.main;

import android.content.Intent;
import android.view.View;

import cn.teldeza.water.MainActivity;
import cn.teldeza.water.edit.EditNoteActivity;

/**
 * Starts a new note in the editor, through the notes tab when it exists so that its list reloads
 * on return; the caption over the button goes away.
 */
public class NewNoteClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public NewNoteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.container.setVisibility(View.GONE);
        if (activity.firstFragmentRef != null && activity.firstFragmentRef.get() != null) {
            activity.firstFragmentRef.get().openEditor();
        } else {
            activity.startActivityForResult(new Intent(activity, EditNoteActivity.class), 1);
        }
    }
}
