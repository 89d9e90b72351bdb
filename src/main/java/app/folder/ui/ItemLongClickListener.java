package app.folder.ui;

import android.view.View;

/**
 * 文件夹项长点击事件监听器
 */
public class ItemLongClickListener implements View.OnLongClickListener {
    public final FolderAdapter adapter;
    public final int position;

    public ItemLongClickListener(FolderAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        // Same offset as clicks: adapter position n maps to folders index n - 1.
        adapter.listener.onItemLongClick(position - 1);
        // The long press is consumed, so no click follows it.
        return true;
    }
}
