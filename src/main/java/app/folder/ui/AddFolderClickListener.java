package app.folder.ui;

import android.view.View;

/**
 * 新增项点击事件监听器
 */
public class AddFolderClickListener implements View.OnClickListener {
    public final FolderAdapter listener;

    public AddFolderClickListener(FolderAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Bound only when the adapter has a listener, so listener.listener is never null here.
        listener.listener.onAddClick();
    }
}
