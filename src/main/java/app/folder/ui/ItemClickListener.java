/*
 * Forwards a row tap to the adapter's listener, turning the captured adapter position into a
 * folder index by subtracting 1 for the add row.
 */
package app.folder.ui;

import android.view.View;

/**
 * 文件夹项点击事件监听器
 */
public class ItemClickListener implements View.OnClickListener {
    public final FolderAdapter adapter;
    public final int position;

    public ItemClickListener(FolderAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onItemClick(position - 1);
    }
}
