/*
 * Builds the share screen from a layout and wires its four option buttons to one
 * ShareOptionClickListener. That listener forwards clicks to the ShareActionListener given to the
 * constructor. The caller shows getRootView in its own window and calls setImagePath to display
 * the image being shared.
 */
package app.share.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.teldeza.common.imageloader.YSPhotoView;
import cn.teldeza.water.R;

/**
 * 管理分享预览图和分享选项按钮。
 */
public class SharePreviewView {

    /** 分享操作回调 */
    public interface ShareActionListener {
        void onShareWechat();
        void onShareQzone();
        void onSaveImage();
        void onShareOther();
    }

    public Context context;
    /**
     * This field is set during field initialisation, before the constructor body runs initViews,
     * so it exists when the buttons are wired.
     */
    public View.OnClickListener clickListener = new ShareOptionClickListener(this);  // 分享选项按钮点击监听器
    public TextView titleView;
    public YSPhotoView photoView;
    public String imagePath;  // 预览图片路径
    public ShareActionListener listener;
    public View rootView;

    public SharePreviewView(Context context, ShareActionListener listener) {
        this.context = context;
        this.listener = listener;
        initViews();
    }

    /** 初始化预览与分享选项视图 */
    public final void initViews() {
        // Inflated with no parent, so the view stays detached until a caller adds the root from
        // getRootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.dd_activity_share, null);

        titleView = (TextView) rootView.findViewById(R.id.share_title);
        photoView = (YSPhotoView) rootView.findViewById(R.id.share_image);

        rootView.findViewById(R.id.other).setOnClickListener(clickListener);
        rootView.findViewById(R.id.qzone).setOnClickListener(clickListener);
        rootView.findViewById(R.id.save).setOnClickListener(clickListener);
        rootView.findViewById(R.id.wechat).setOnClickListener(clickListener);

        // 使用软件渲染层
        photoView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
    }

    /** 设置预览图片路径 **/
    public void setImagePath(String path) {
        this.imagePath = path;
        // The path is turned into a file: Uri; a null path throws in the File constructor, after
        // imagePath has already been set.
        photoView.setImageURI(android.net.Uri.fromFile(new java.io.File(path)));
    }

    /** 获取根视图 */
    public View getRootView() {
        return rootView;
    }

}
