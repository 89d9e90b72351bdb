/*
 * Holds the state of a scrolling capture of a RecyclerView and starts it. startCapture resets the
 * list to the top, sends the opening touch events and posts a ScrollCaptureRunnable. That runnable
 * reads and updates these public fields on every step and calls captureView for each tile.
 * targetView is what gets drawn, and scrollView is what receives the touches.
 */
package app.notes.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 滚动截图：通过模拟触摸事件逐步滚动 RecyclerView，
 * 每滚过一屏截取一次目标视图，滚动到底后拼接成长图并交给回调。
 */
public class ScrollCapturer {

  public View targetView;
  public final int largeStep = 20;
  public final int overlapPx = 8;
  public List<Bitmap> tiles = new ArrayList<>();
  public RecyclerView scrollView = null;
  public ScrollCaptureCallback callback;
  public int captureWidth = 0;
  public int captureHeight = 0;

  public int largeStepsPerTile = 0;
  public int stepsSinceTile = 0;
  public int scrollOffset;  // 滚动偏移量
  public int stepSize;  // 步长大小

  public ScrollCapturer(View captureTarget, RecyclerView scrollTarget, ScrollCaptureCallback callback) {
    this.targetView = captureTarget;
    this.scrollView = scrollTarget;
    this.callback = callback;
  }

  public void startCapture(int backgroundColor) {
    if (scrollView == null) return;

    scrollView.scrollToPosition(0);
    scrollView.setScrollBarSize(0);

    captureWidth = targetView.getWidth();
    captureHeight = targetView.getHeight();
    stepSize = largeStep;
    // Counts the large steps that fit in one tile once overlapPx is set aside at each end; a 1000
    // px view gives (1000 - 16) / 20 = 49.
    largeStepsPerTile = (captureHeight - overlapPx * 2) / stepSize;

    scrollOffset = 0;
    // A finger-down at the horizontal middle and the bottom edge of the target starts the
    // synthetic drag.
    MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, captureWidth / 2, captureHeight, 0);
    scrollView.dispatchTouchEvent(event);

    // Moving one pixel past the touch slop makes the list treat the gesture as a scroll, so the
    // later small moves take effect.
    int scrollSlop = ViewConfiguration.get(targetView.getContext()).getScaledTouchSlop() + 1;
    event.setAction(MotionEvent.ACTION_MOVE);
    event.setLocation(event.getX(), event.getY() - scrollSlop);
    scrollView.dispatchTouchEvent(event);

    // Y goes back to captureHeight, and the runnable measures all distance from this point.
    event.setLocation(event.getX(), captureHeight);

    scrollView.postDelayed(new ScrollCaptureRunnable(this, event, backgroundColor), 1);
  }

  public final Bitmap captureView() {
    // Each call allocates a new full-size ARGB_8888 bitmap, which the caller owns and must
    // recycle.
    Bitmap bitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas();
    canvas.setBitmap(bitmap);
    targetView.draw(canvas);
    return bitmap;
  }

  public interface ScrollCaptureCallback {
    void onCaptured(Bitmap image);
  }
}
