package app.folder.ui;

import android.view.View;

/**
 * 新增项点击事件监听器
 */
public class AddFolderClickListener implements View.OnClickListener {
    public final FolderAdapter adapter;

    public AddFolderClickListener(FolderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Bound only when the adapter has a listener, so adapter.listener is never null here.
        adapter.listener.onAddClick();
    }
}
