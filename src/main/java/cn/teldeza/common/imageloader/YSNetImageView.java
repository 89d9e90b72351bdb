/*
 * Network image view that loads URLs through Glide into YSImageView's circle and rounded drawing.
 * Before loading, it estimates the view width from measurement, layout params, ImageView's
 * mMaxWidth field or the screen width. It uses that width to choose a width suffix for URLs
 * containing the static host marker. The layout params' width and height become Glide's override
 * size, and match, wrap or unset sizes load at the original size.
 */
package cn.teldeza.common.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.teldeza.water.R;

import java.lang.reflect.Field;

public class YSNetImageView extends YSImageView {

  public YSNetImageView(Context context) {
    super(context);
  }

  public YSNetImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public YSNetImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * 获取View的有效宽度
   *
   * @param view 需要量度的View
   * @return 有效宽度
   */
  public static int getViewWidth(View view) {
    //按测量顺序，分别尝试获取
    //0.如已完成测量，那就直接返回
    int viewWidth = view.getMeasuredWidth();
    if (viewWidth > 0) {
      return viewWidth;
    }

    //1.如果宽度不是自适应，再取一次测量宽度
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams != null && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
      viewWidth = view.getMeasuredWidth();
    }

    //2.如果测量宽度无效，使用布局参数中的宽度
    if (viewWidth <= 0 && layoutParams != null) {
      viewWidth = layoutParams.width;
    }

    //3.如果测量宽度无效，获取maxWidth属性
    if (viewWidth <= 0) {
      // Reflection reads ImageView's own field, so this works for any ImageView subclass passed
      // in.
      viewWidth = getIntField(view, "mMaxWidth");
    }

    //4.检测获取的属性是否有效，否则获取屏幕宽度
    if (viewWidth <= 0) {
      // Final fallback, so the result is always positive.
      viewWidth = view.getResources().getDisplayMetrics().widthPixels;
    }

    return viewWidth;
  }

  /**
   * 通过反射获取ImageView的int属性
   *
   * @return 属性的值, 如果反射得到的值无效, 就返回0
   */
  public static int getIntField(Object object, String name) {
    int result = 0;
    try {
      // Looks the field up on ImageView itself. Any failure is logged and gives 0, and
      // Integer.MAX_VALUE is treated as unset.
      Field field = ImageView.class.getDeclaredField(name);
      field.setAccessible(true);
      int fieldValue = (Integer) field.get(object);
      // 检查获取的属性是否有效
      if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
        result = fieldValue;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String appendSizeSuffix(final String url, int sizeSuffixNumber) {
    // Null or empty URLs become an empty string.
    if (TextUtils.isEmpty(url)) {
      return "";
    }
    String newUrl = url;
    //static image
    if (url.contains("static.example")) {
      newUrl += getSizeSuffix(sizeSuffixNumber);
    }
    return newUrl;
  }

  public static String getSizeSuffix(int sizeSuffixNumber) {
    if (sizeSuffixNumber <= 200) {
      return "_w200";
    } else if (sizeSuffixNumber <= 400) {
      return "_w400";
    } else if (sizeSuffixNumber <= 800) {
      return "_w800";
    } else {
      //sizeSuffixNumber > 800，不加后缀
      return "";
    }
  }

  public void loadImage(String imageUrl) {
    loadImageWithPlaceholder(imageUrl, R.drawable.blank);
  }

  public void loadImageWithPlaceholder(String imageUrl, int placeholder) {

    // The width only selects the URL suffix. The decode size comes from the layout params below.
    int viewWidth = getViewWidth(this);
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    // Without layout params both sizes count as MATCH_PARENT, so Glide loads at the original size.
    int width = layoutParams == null ? ViewGroup.LayoutParams.MATCH_PARENT : layoutParams.width;
    int height = layoutParams == null ? ViewGroup.LayoutParams.MATCH_PARENT : layoutParams.height;
    // The placeholder is shown while loading and again on failure. asBitmap loads the image as a
    // Bitmap for the parent's shader drawing.
    GlideApp.with(this)
        .asBitmap()
        .load(appendSizeSuffix(imageUrl, viewWidth))
        .placeholder(placeholder)
        .error(placeholder)
        .dontAnimate()
        .override(toOverrideSize(width), toOverrideSize(height))
        .into(this);
  }

  public final int toOverrideSize(int size) {
    if (size == ViewGroup.LayoutParams.MATCH_PARENT
        || size == ViewGroup.LayoutParams.WRAP_CONTENT) {
      // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so these dimensions are not
      // downsampled.
      return Integer.MIN_VALUE;
    } else if (size <= 0) {
      return Integer.MIN_VALUE;
    }
    return size;
  }

  @Override public void drawableStateChanged() {
    super.drawableStateChanged();
    // Redraws on state changes, because onDraw paints through a shader rather than the state-aware
    // drawable.
    invalidate();
  }
}
