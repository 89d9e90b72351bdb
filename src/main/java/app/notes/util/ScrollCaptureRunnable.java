/*
 * Runs the capture loop that ScrollCapturer.startCapture posts. Each run sends one synthetic
 * ACTION_MOVE that drags the list, then posts itself again after 1 ms. It grabs a full-screen tile
 * whenever the touch Y has moved a whole captureHeight. When the list can no longer scroll, it
 * keeps part of the last screen, stacks all tiles into one bitmap, hands it to the callback and
 * stops. All progress lives in the shared ScrollCapturer fields and the single reused MotionEvent.
 */
package app.notes.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import app.util.CommonUtils;

/**
 * 逐步模拟滑动并截图，滚动到底后拼接成长图交给回调。
 */
public class ScrollCaptureRunnable implements Runnable {
    public final MotionEvent event;
    public final int backgroundColor;
    public final ScrollCapturer owner;

    public ScrollCaptureRunnable(ScrollCapturer owner, MotionEvent event, int backgroundColor) {
        this.owner = owner;
        this.event = event;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void run() {
        int currentScrollY;

        // The first time the bottom is reached while still using large steps, the capture does not
        // finish yet. It switches to 1 px steps and moves the touch 10 px down, so the end is
        // approached pixel by pixel before the final capture.
        if (owner.scrollView == null || !owner.scrollView.canScrollVertically(1)) {
            if (owner.scrollOffset == 0 || owner.stepSize == 1) {
                // 已到底部：截取最后一屏的剩余部分，再把所有截图拼接成长图
                if ((owner.captureHeight - (int) event.getY()) % owner.captureHeight == 0) {
                    owner.tiles.add(owner.captureView());
                } else {
                    Bitmap screen = owner.captureView();
                    // visibleHeight is how far the touch has moved past the last full tile. With
                    // captureHeight 1000 and Y -250, (1000 + 250) % 1000 = 250, so the bottom 250
                    // px of the screen are kept.
                    int visibleHeight = (owner.captureHeight - (int) event.getY()) % owner.captureHeight;
                    Bitmap lastTile = Bitmap.createBitmap(screen, 0, owner.captureHeight - visibleHeight, owner.captureWidth, visibleHeight);
                    owner.tiles.add(lastTile);
                    screen.recycle();
                }
                int count = owner.tiles.size();
                int lastIndex = count - 1;
                // Every tile except the last is a full captureHeight tall. Three tiles of height
                // 1000 with a last one of 250 px give 2*1000 + 250 = 2250.
                int totalHeight = owner.captureHeight * lastIndex + owner.tiles.get(lastIndex).getHeight();
                Bitmap result = Bitmap.createBitmap(owner.captureWidth, totalHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas();
                canvas.setBitmap(result);
                canvas.drawColor(backgroundColor);
                for (int i = 0; i < count; i++) {
                    Bitmap tile = owner.tiles.get(i);
                    canvas.drawBitmap(tile, 0.0f, owner.captureHeight * i, null);
                    tile.recycle();
                }
                // The recycled tiles leave the list, so a later capture starts from none.
                owner.tiles.clear();
                owner.callback.onCaptured(result);
                // Restores a 3 dp scroll bar, which startCapture had set to zero for the duration
                // of the capture.
                owner.scrollView.setScrollBarSize(CommonUtils.dpToPx(owner.scrollView.getContext(), 3.0f));
                return;
            }
            event.setLocation(event.getX(), event.getY() + 10);
            owner.stepsSinceTile = owner.largeStepsPerTile + owner.overlapPx;
            owner.stepSize = 1;
        }
        currentScrollY = (int) event.getY();

        // Y starts at captureHeight, so the first run takes a tile at once, and another follows
        // after each further captureHeight of movement.
        if ((owner.captureHeight - currentScrollY) % owner.captureHeight == 0) {
            owner.tiles.add(owner.captureView());
            // stepsSinceTile decides the step size below.
            owner.stepsSinceTile = 0;
        }

        // Within a tile, the first overlapPx moves and any moves after largeStepsPerTile large
        // ones are 1 px; the rest use stepSize. The last large step adds the remainder so a tile's
        // moves sum to captureHeight. For height 1000: 8 + 48*20 + 24 + 8 = 1000.
        if (owner.stepsSinceTile < owner.largeStepsPerTile + owner.overlapPx && owner.stepsSinceTile >= owner.overlapPx) {
            owner.scrollOffset = owner.stepSize;
            if (owner.scrollOffset > 1) {
                if (owner.stepsSinceTile - owner.overlapPx + 1 == owner.largeStepsPerTile) {
                    owner.scrollOffset += (owner.captureHeight - owner.overlapPx * 2) % owner.stepSize;
                }
            }
        } else {
            owner.scrollOffset = 1;
        }

        owner.stepsSinceTile += 1;
        event.setAction(MotionEvent.ACTION_MOVE);
        // Moving the touch point up by scrollOffset drags the list, so Y keeps a running total of
        // the distance dragged.
        event.setLocation((int) event.getX(), ((int) event.getY()) - owner.scrollOffset);

        owner.scrollView.dispatchTouchEvent(event);
        owner.scrollView.postDelayed(this, 1);
    }
}
