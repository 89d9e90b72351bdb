/*
 * In select mode, returns the tapped folder to whoever started SelectFolderActivity. Its id and
 * name go into a result Intent under folderId and folderName with RESULT_OK, and then the activity
 * finishes.
 */
package app.folder.ui;

import android.app.Activity;
import android.content.Intent;

import cn.teldeza.water.folder.SelectFolderActivity;

/**
 * 选择文件夹回调的类
 */
public class SelectFolderCallback implements FolderFragment.FolderSelectListener {
    public final SelectFolderActivity activity;

    public SelectFolderCallback(SelectFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFolderSelected(long folderId, String folderName) {
        Intent i = new Intent();
        // 设置文件夹 id 和 name
        i.putExtra("folderId", folderId);
        i.putExtra("folderName", folderName);
        // 设置返回结果，及结束本页面
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }
}
