/*
 * Wraps an AlertDialog with one text field for creating or renaming a folder. Callers call
 * bind(folderId, name) and then show(). The confirm button runs submit(), which saves through
 * NoteStore and reports success to the callback. A negative folderId means create and any other id
 * means rename. The same instance is reused, so bind must come first each time to reset the id,
 * title and text.
 */
package app.folder.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.notebook.db.NoteStore;
import cn.teldeza.water.R;

/**
 * 新建或重命名文件夹的对话框
 */
public class FolderEditDialog {
    public Dialog dialog;
    public Context context;
    public EditText editText;
    public FolderEditCallback callback;
    public long folderId;
    public String folderName;

    public interface FolderEditCallback {
        void onCreate();
        void onRename(long folderId);
    }

    public FolderEditDialog(Context context, FolderEditCallback callback) {
        this.context = context;
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.folder_edit_dialog, null);
        editText = (EditText) view.findViewById(R.id.folder_edit_et);
        dialog = new AlertDialog.Builder(context).setView(view)
                .setPositiveButton("确定", new ConfirmClickListener(this)) // 监听：保存按钮
                .setNegativeButton("取消", null)
                .create();
    }

    public final void submit() {
        String name = editText.getText().toString().trim();
        // Blank input after trimming, or a rename to the unchanged name, saves nothing and calls
        // no callback.
        if (TextUtils.isEmpty(name)) { // 不能为空
        } else if (folderId > 0 && name.equals(folderName)) { // 不需要修改
        } else { // 要保存
            long rtn = NoteStore.getInstance(context).saveFolder(folderId, name);
            // A return of 0 or less from saveFolder counts as failure, and no callback runs.
            if (rtn > 0) { // 保存有效，执行回调
                if (callback != null) {
                    // Only negative ids count as new, so an id of 0 reaches onRename.
                    if (folderId < 0) {
                        callback.onCreate();
                    } else {
                        callback.onRename(folderId);
                    }
                }
            }
        }
    }

    public void bind(long folderId, String name) {
        this.folderId = folderId;
        this.folderName = name;
        if (folderId < 0) {
            dialog.setTitle("新建文件夹");
        } else {
            dialog.setTitle("重命名文件夹");
        }
        if (name != null) {
            editText.setText(name);
        } else {
            editText.setText("");
        }
    }

    public void show() {
        // Selecting all the text lets typing replace the suggested name at once.
        editText.setSelection(0, editText.getText().toString().length());
        dialog.show();
        editText.postDelayed(new ShowKeyboardTask(this), 150);
    }

    public static void submitFrom(FolderEditDialog folderEditDialog) {
        folderEditDialog.submit();
    }

    public static EditText getEditText(FolderEditDialog folderEditDialog) {
        return folderEditDialog.editText;
    }

    public static Context getContext(FolderEditDialog folderEditDialog) {
        return folderEditDialog.context;
    }
}
