package app.ui.main;

import android.view.View;

import cn.teldeza.water.MainActivity;

/**
 * Starts a new note in the editor through the notes tab, so that its list reloads on return; the
 * caption over the button goes away.
 */
public class NewNoteClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public NewNoteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.container.setVisibility(View.GONE);
        activity.firstFragmentRef.get().openEditor();
    }
}
