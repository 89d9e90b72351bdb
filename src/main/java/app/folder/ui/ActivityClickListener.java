/*
 * Forwards a click to the note list fragment of the given OneFolderActivity, asking that fragment
 * to open its editor.
 */
package app.folder.ui;

import android.view.View;

import app.feed.adapter.NoteListFragment;
import cn.teldeza.water.folder.OneFolderActivity;

/**
 * 单个文件夹页面的点击事件监听器
 */
public class ActivityClickListener implements View.OnClickListener {
    /**
     * The activity whose note list fragment handles the click. It is fixed at construction.
     */
    public final OneFolderActivity activity;

    public ActivityClickListener(OneFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Does nothing when getNoteListFragment returns null.
        if (OneFolderActivity.getNoteListFragment(activity) != null) {
            // 打开编辑器
            NoteListFragment f = OneFolderActivity.getNoteListFragment(activity).get();
            f.openEditor();
        }
    }
}
