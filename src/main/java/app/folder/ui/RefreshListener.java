/*
 * Pull-to-refresh reloads the folder list, and UiHandler stops the spinner once the new list
 * arrives.
 */
package app.folder.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新的监听器
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final FolderFragment fragment;

    public RefreshListener(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadFolders();
    }
}
