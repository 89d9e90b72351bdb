/*
 * Routes clicks on the save, qzone, wechat and other buttons to the matching method of the
 * preview's listener.
 */
package app.share.ui;

import android.view.View;

import cn.teldeza.water.R;

// 分享选项按钮点击监听器
public class ShareOptionClickListener implements View.OnClickListener {
    public final SharePreviewView preview;
    public ShareOptionClickListener(SharePreviewView preview) { this.preview = preview; }
    @Override
    public void onClick(View v) { switch (v.getId()) {
        // The listener is read and null-checked at click time, so a null listener makes clicks do
        // nothing. Ids outside these four cases are ignored.
        case R.id.save: if (preview.listener != null) preview.listener.onSaveImage(); break;
        case R.id.qzone: if (preview.listener != null) preview.listener.onShareQzone(); break;
        case R.id.wechat: if (preview.listener != null) preview.listener.onShareWechat(); break;
        case R.id.other: if (preview.listener != null) preview.listener.onShareOther(); break;
    }}
}
