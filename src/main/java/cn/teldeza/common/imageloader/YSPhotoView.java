/*
 * Zoomable PhotoView that loads an image URL with Glide and shows the same placeholder drawable
 * while loading and on failure.
 */
package cn.teldeza.common.imageloader;

import android.content.Context;
import android.util.AttributeSet;

import cn.teldeza.water.R;

import com.github.chrisbanes.photoview.PhotoView;

public class YSPhotoView extends PhotoView {

  public YSPhotoView(Context context) {
    super(context);
  }

  public YSPhotoView(Context context, AttributeSet attr) {
    super(context, attr);
  }

  public YSPhotoView(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
  }

  public void loadImage(String imageUrl) {
    loadImageWithPlaceholder(imageUrl, R.drawable.blank);
  }

  public void loadImageWithPlaceholder(String imageUrl, int placeholder) {
    // Unlike YSNetImageView, the URL is loaded as given, with no size suffix and no override size.
    GlideApp.with(this).load(imageUrl).placeholder(placeholder).error(placeholder)
        .into(this);
  }
}
