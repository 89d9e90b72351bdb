/*
 * Click handler that finishes the given ShareActivity, whichever view was clicked.
 */
package app.share.ui;

import android.view.View;

import cn.teldeza.water.share.ShareActivity;

// 关闭按钮点击监听器
public class ShareCloseListener implements View.OnClickListener {
    public final ShareActivity activity;
    public ShareCloseListener(ShareActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View v) { activity.finish(); }
}
