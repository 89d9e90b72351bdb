package app.folder.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import app.core.Flags;
import cn.teldeza.water.service.SynService;

/**
 * UI 线程处理器
 */
public class UiHandler extends Handler {
    public final FolderFragment fragment;

    /**
     * Messages from the worker tasks are handled on the thread that created this handler, where
     * the fragment was constructed.
     */
    public UiHandler(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == fragment.msgRefresh) { // 刷新页面的消息
            // Worker tasks fill a new list; it replaces the old one only here, on the UI thread.
            fragment.folders = (ArrayList<Folder>) msg.obj;
            // The adapter is created on the first refresh, once data exists.
            if (fragment.adapter == null) {
                fragment.adapter = new FolderAdapter(fragment.folderClickListener);
                fragment.recyclerView.setAdapter(fragment.adapter);
            }
            // The same list reference is passed, so name and count edits by later tasks show once
            // notifyDataSetChanged() runs.
            fragment.adapter.setFolders(fragment.folders);
            fragment.adapter.notifyDataSetChanged();
            if (fragment.refreshLayout.isRefreshing()) {
                fragment.refreshLayout.setRefreshing(false);
            }
            fragment.loadCounts();
        } else if (msg.what == fragment.msgRename) { // 重命名的消息
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        } else if (msg.what == fragment.msgDelete) { // 删除的消息
            fragment.folders = (ArrayList<Folder>) msg.obj;
            if (fragment.adapter != null) {
                fragment.adapter.setFolders(fragment.folders);
                fragment.adapter.notifyDataSetChanged();
            }
            // Lets a browsing FolderFragment notice, in onResume(), a deletion made from select mode.
            if (fragment.selectMode) {
                Flags.folderChanged = true;
            }
            // 发启同步任务
            fragment.getActivity().startService(new Intent(fragment.getContext()
                    .getApplicationContext(), SynService.class));
        } else if(msg.what == fragment.msgCounts) { // 更新数量的消息
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
