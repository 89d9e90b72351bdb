/*
 * Answers the four share actions from SharePreviewView. Each reads the image path from
 * ShareActivity.getImagePath at the moment of the action and passes that file to the matching
 * static ShareActivity method, with empty text for the three share targets.
 */
package app.share.ui;

import cn.teldeza.water.share.ShareActivity;

import java.io.File;

// 分享操作处理器
public class ShareActionHandler implements SharePreviewView.ShareActionListener {
    public final ShareActivity activity;
    public ShareActionHandler(ShareActivity activity) { this.activity = activity; }

    @Override
    public void onShareWechat() {
        ShareActivity.shareImage(activity, new File(ShareActivity.getImagePath(activity)), "");
    }

    @Override
    public void onShareQzone() {
        ShareActivity.shareToTimeline(activity, new File(ShareActivity.getImagePath(activity)), "");
    }

    @Override
    public void onShareOther() {
        ShareActivity.shareToChat(activity, new File(ShareActivity.getImagePath(activity)), "");
    }

    @Override
    public void onSaveImage() {
        ShareActivity.saveImage(activity, new File(ShareActivity.getImagePath(activity)));
    }
}
