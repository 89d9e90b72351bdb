/*
 * ImageView that can draw its image as a circle with an optional border or as a rectangle with
 * rounded corners, and that can set its height from its width. Each image setter keeps a Bitmap of
 * the image in imageBitmap and calls updateShader, which wraps it in a BitmapShader scaled by
 * updateMatrix to cover the view. onSizeChanged and setDisplayMode run updateShader again. onDraw
 * then paints through that shader, except in mode 1 with no corner flags, where normal ImageView
 * drawing is used.
 */
package cn.teldeza.common.imageloader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import cn.teldeza.water.R;

public class YSImageView extends AppCompatImageView {

  /**
   * 1 draws normally, 2 draws a circle, 3 rounds all corners, and 4 to 7 take the same rounded
   * path in which the round flags choose which corners stay rounded.
   */
  public int displayMode = 1;
  public RectF bounds = new RectF();
  public Matrix matrix = new Matrix();
  public Paint bitmapPaint = new Paint();
  public Paint borderPaint = new Paint();
  public Paint cornerPaint = new Paint();
  /**
   * DST_ATOP is used by cornerPaint to fill square corners back in over an already rounded image.
   */
  public Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
  public Bitmap imageBitmap;
  /**
   * Set to 0 by the bitmap, drawable and URI setters. In setImageResource, -1 shows the blank
   * drawable on a grey fill, and -2 is stored without loading anything.
   */
  public int imageResId = 0;
  public BitmapShader shader;
  public int bitmapWidth;
  public int bitmapHeight;
  public float radius;
  /**
   * Stays false while the constructor applies attributes, so an updateShader call from
   * setDisplayMode returns before it touches any paint or shader.
   */
  public boolean initialized = false;
  public int borderColor = Color.WHITE;
  public int borderWidth = 0;
  /**
   * Corner radius in pixels for the rounded modes, and the size of each square patch used to fill
   * a corner back in.
   */
  public int cornerRadius = 16;
  public boolean roundTopLeft, roundTopRight, roundBottomLeft, roundBottomRight;
  /**
   * -1 turns the aspect-ratio sizing in onMeasure off.
   */
  public float ratio = -1;

  public YSImageView(Context context) {
    super(context);
    initAttributes(null);
  }

  public YSImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }

  public YSImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(attrs);
  }

  public final void initAttributes(AttributeSet attrs) {
    if (attrs != null) {
      TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.module_common_YSImageView);
      setDisplayMode(ta.getInt(R.styleable.module_common_YSImageView_mode, 1));
      setImageRoundedPixel(ta.getInt(R.styleable.module_common_YSImageView_round_size, 16));
      int borderColor = ta.getColor(R.styleable.module_common_YSImageView_border_color, Color.WHITE);
      // getDimension converts the attribute to pixels, and the cast drops the fraction.
      int borderWidth = (int) ta.getDimension(R.styleable.module_common_YSImageView_border_width, 0);
      setBorder(borderColor, borderWidth);
      ratio = ta.getFloat(R.styleable.module_common_YSImageView_ratio, -1);
      ta.recycle();
    }
    // Attributes above only store values. Shader setup starts with the first image or size change
    // after this point.
    initialized = true;
    bounds = new RectF();
    matrix = new Matrix();
    bitmapPaint = new Paint();
    borderPaint = new Paint();
  }

  public void setBorder(int borderColor, int borderWidth) {
    this.borderColor = borderColor;
    this.borderWidth = borderWidth;
  }

  public final Bitmap drawableToBitmap(Drawable drawable) {
    // BitmapDrawable returns its own bitmap, not a copy. ColorDrawable becomes a 1x1 bitmap, and
    // other drawables use their intrinsic size; without one the result is null.
    if (drawable == null) {
      return null;
    } else if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }
    try {
      Bitmap bitmap;
      if (drawable instanceof ColorDrawable) {
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      } else {
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888);
      }
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
    } catch (OutOfMemoryError | IllegalArgumentException e) {
      // A drawable with no intrinsic size has no bitmap to make.
      return null;
    }
  }

  public final boolean isDisplayMode(int mode) {
    return displayMode == mode;
  }

  public final void updateShader() {
    // Mode 1 without corner flags needs no shader, because onDraw falls through to ImageView's own
    // drawing.
    if (displayMode == 1 && !(roundTopLeft | roundTopRight | roundBottomLeft | roundBottomRight)) {
      return;
    }
    if (initialized && imageBitmap != null) {
      try {
        bitmapWidth = imageBitmap.getWidth();
        bitmapHeight = imageBitmap.getHeight();
        // REPEAT tiling stays off screen, because updateMatrix scales the bitmap to cover the
        // whole view.
        shader = new BitmapShader(imageBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        int w = getWidth();
        int h = getHeight();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);
        if (displayMode == 2) {
          borderPaint.setStyle(Paint.Style.STROKE);
          borderPaint.setAntiAlias(true);
          borderPaint.setColor(borderColor);
          borderPaint.setStrokeWidth(borderWidth);
          // Half the stroke width is left on each side so the border's outer edge meets the view
          // edge. Example: w=100, h=80, border=4 gives min(48, 38) = 38.
          radius = Math.min((w - borderWidth) / 2, (h - borderWidth) / 2);
        } else if (displayMode >= 3 || roundTopLeft || roundTopRight || roundBottomLeft
            || roundBottomRight) {
          // bounds is the rectangle onDraw rounds and uses for the corner patches.
          bounds.set(0, 0, w, h);
        }
        updateMatrix(w, h);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Runs even after a caught exception, so the view redraws with whatever state was built.
      invalidate();
    }
  }

  public final void updateMatrix(int w, int h) {
    // Resets to identity, so the scale is not applied on top of an earlier one.
    matrix.set(null);
    float ratio;
    // Compares aspect ratios without division and scales by the side that must grow more, so the
    // image covers the view. Only a scale is set, so extra image is cut at the right or bottom.
    // Example: a 200x100 bitmap in a 100x100 view gives 20000 > 10000, so the ratio is 100/100 = 1
    // and the width overflows.
    if (bitmapWidth * h > w * bitmapHeight) {
      ratio = h / (float) bitmapHeight;
    } else {
      ratio = w / (float) bitmapWidth;
    }
    matrix.setScale(ratio, ratio);
    shader.setLocalMatrix(matrix);
  }

  public void prepareCornerPaint() {
    cornerPaint.setXfermode(xfermode);
    cornerPaint.setAntiAlias(true);
    // Shares the image shader, so the filled-in corners show the same scaled pixels.
    cornerPaint.setShader(shader);
  }

  public Bitmap getImageBitmap() {
    return imageBitmap;
  }

  @Override public void onDraw(Canvas canvas) {
    try {
      // Skips drawing a recycled bitmap that came from setImageBitmap.
      if (imageResId == 0 && imageBitmap != null && imageBitmap.isRecycled()) {
        return;
      }
      if (imageResId == -1) {
        // Light grey behind the blank drawable that setImageResource(-1) installs.
        canvas.drawColor(Color.rgb(238, 238, 238));
      }
      if (isDisplayMode(2)) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // Paints the image through the shader, clipped to the circle. The border, when present, is
        // stroked on the same circle.
        canvas.drawCircle(centerX, centerY, radius, bitmapPaint);
        if (borderWidth != 0) {
          canvas.drawCircle(centerX, centerY, radius, borderPaint);
        }
      } else if (isDisplayMode(3) || isDisplayMode(7) || isDisplayMode(6) || isDisplayMode(5)
          || isDisplayMode(4) || roundTopLeft || roundBottomLeft || roundTopRight
          || roundBottomRight) {
        Drawable d = getDrawable();
        if (d == null) {
          return;
        }
        // A drawable with no intrinsic size has nothing to shape, so nothing is drawn.
        if (d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
          return;
        }
        // An offscreen layer limits DST_ATOP to this image's own pixels rather than whatever lies
        // beneath the view.
        int layer = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, bitmapPaint);
        // Mode 3 stops here with all four corners rounded.
        if (isDisplayMode(3)) {
          canvas.restoreToCount(layer);
          return;
        }
        prepareCornerPaint();
        // In the layer, DST_ATOP keeps the rounded image and fills the cut-away corner area from
        // the shader, which squares that corner. Example: with cornerRadius 16 and 100x80 bounds,
        // the bottom-right patch is (84,64)-(100,80).
        if (!roundTopLeft) {
          canvas.drawRect(0, 0, cornerRadius, cornerRadius, cornerPaint);
        }
        if (!roundTopRight) {
          canvas.drawRect(bounds.right - cornerRadius, 0, bounds.right, cornerRadius, cornerPaint);
        }
        if (!roundBottomLeft) {
          canvas.drawRect(0, bounds.bottom - cornerRadius, cornerRadius, bounds.bottom, cornerPaint);
        }
        if (!roundBottomRight) {
          canvas.drawRect(bounds.right - cornerRadius, bounds.bottom - cornerRadius, bounds.right,
              bounds.bottom, cornerPaint);
        }
        canvas.restoreToCount(layer);
      } else {
        super.onDraw(canvas);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    if (ratio != -1) {
      // Height follows width. Example: a measured width of 300 with ratio 0.5 gives a height of
      // 150.
      int height = (int) (width * ratio);
      setMeasuredDimension(width, height);
    }
  }

  @Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    updateShader();
  }

  public void setDisplayMode(int mode) {
    this.displayMode = mode;
    if (!isDisplayMode(1)) {
      // Any mode other than 1 forces CENTER_CROP on the normal ImageView drawing.
      setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
    // The shader, radius and bounds depend on the mode, so an image already set is redrawn in it.
    updateShader();
  }

  public void setImageRoundedPixel(int imageRoundedPixel) {
    // Only stores the radius. The new value shows on the next redraw.
    cornerRadius = imageRoundedPixel;
  }

  @Override public void setImageBitmap(Bitmap bm) {
    // Resetting the id means a later setImageResource with the earlier id is not skipped as
    // unchanged.
    imageResId = 0;
    imageBitmap = bm;
    // A null or recycled bitmap is stored but not passed to ImageView, and no shader is built for
    // it.
    if (imageBitmap != null && !imageBitmap.isRecycled()) {
      super.setImageBitmap(bm);
      updateShader();
    }
  }

  @Override public void setImageDrawable(Drawable drawable) {
    imageResId = 0;
    super.setImageDrawable(drawable);
    // When drawableToBitmap returns null, updateShader has no bitmap to wrap and draws nothing
    // new.
    imageBitmap = drawableToBitmap(drawable);
    updateShader();
  }

  @Override public void setImageResource(int resId) {
    try {
      // Repeating the current id returns at once without reloading the drawable.
      if (imageResId == resId) {
        return;
      }
      imageResId = resId;
      if (imageResId == -2) {
        return;
      }
      imageBitmap = null;
      if (imageResId != -1) {
        super.setImageResource(resId);
        // The bitmap is taken from the drawable ImageView resolved, so the shader matches what
        // normal drawing would show.
        imageBitmap = drawableToBitmap(getDrawable());
      } else {
        super.setImageResource(R.drawable.blank);
      }
      updateShader();
    } catch (Exception e) {
      // Both exceptions and Errors thrown while loading are logged instead of propagated.
      e.printStackTrace();
    } catch (Error error) {
      error.printStackTrace();
    }
  }

  @Override public void setImageURI(Uri uri) {
    imageResId = 0;
    super.setImageURI(uri);
    // Reads the drawable back after ImageView has resolved the URI, then rebuilds the shader from
    // it.
    imageBitmap = drawableToBitmap(getDrawable());
    updateShader();
  }
}
