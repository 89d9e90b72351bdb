/*
 * Builds a horizontal three-page flipper on a LinearLayout. Each child is laid out at x =
 * pageWidth × its integer tag (-1, 0, 1 to begin with), and paging works by scrolling the
 * container. A horizontal drag scrolls the view live. On release, the view moves to the
 * neighbouring child if the drag passed the threshold, and the Scroller animates to that page's x.
 * When the animation ends, snapToNearestPage moves the far child to the other end, gives it a new
 * tag, resets currentIndex to 1 and calls FlipListener. While scrolling, the current page fades
 * and the incoming side page brightens.
 */
package cn.teldeza.water.common;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import app.util.CommonUtils;

/**
 * 翻页效果以及手势
 * @功能： 两边翻页效果
 */
public class HorizontalFlipView extends LinearLayout {
    /**
     * Set from the measured width in onLayout, so it is 0 until the first layout; scroll durations
     * and the fade factor divide by it.
     */
    public int pageWidth = 0; //每页页面的宽度
    public boolean needsSnap = false;  //是否需要捕捉
    /**
     * initFlipView replaces this default with 30dp in pixels.
     */
    public int flipThreshold = 100;  //翻页阀值
    public int lastX;
    /**
     * The scroll x at the moment a drag or programmatic scroll began; the fade factor in
     * scrollToOffset is the distance from it.
     */
    public int startScrollX = 0;
    public int lastY;
    public Scroller scroller;
    /**
     * The child index 0..2 of the target page. 1 is the centre; it becomes 0 or 2 during a flip
     * and goes back to 1 in snapToNearestPage.
     */
    public int currentIndex = 1;  //当前页
    /**
     * The tag of the target page; the scroll target is pageWidth × this value. With pageWidth 1080
     * and a right neighbour tagged 1, the scroll target is x = 1080.
     */
    public int selectedPageTag = 0;
    public Context context;
    public int touchSlop;

    public FlipListener flipListener = null;

    public boolean canFlipRight = true;  //是否能向右翻页
    public boolean canFlipLeft = true; //是否能向左翻页

    public boolean isDragging = false;
    public boolean isFlipping = false;

    public ViewGroup parentViewGroup;
    public boolean useAnimation = true;

    /**
     * The last alpha given to the current page (nowViewAlpha) and to the side page
     * (sideViewAlpha), so applyAlpha can skip a value that has not changed.
     */
    public float nowViewAlpha = 1.0f;
    public float sideViewAlpha = 1.0f;

    public HorizontalFlipView(Context context) {
        super(context);
        initFlipView(context);
    }

    public HorizontalFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFlipView(context);
    }


    /**
     * smoothScrollTo turns the drawing cache on for the visible children when an animated scroll
     * starts.
     */
    private void setScrollingCacheEnabled(boolean enabled) {

        int size = getChildCount();
        for (int i = 0; i < size; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.setDrawingCacheEnabled(enabled);
            }
        }
    }


    /**
     * Worked flip to next: the tags are [-1,0,1], currentIndex is 2, scroll x is 1080. Child 0 is
     * removed, tagged 2 and appended, giving [0,1,2] with currentIndex 1. Because layout uses
     * tags, x 1080 stays on the same page and no rescroll is needed.
     */
    public final void snapToNearestPage() {

        needsSnap = false;
        // With fewer than three children, only the pending-snap flag is cleared.
        if (getChildCount() < 3)
            return;

        if (currentIndex == 2) {
            // scroll to the left
            View view = getChildAt(0);
            this.removeView(view);
            view.setTag(selectedPageTag + 1);
            addView(view);
            currentIndex = 1;

            if (flipListener != null)
                flipListener.onFlip(true);
        } else if (currentIndex == 0) {
            // scroll to the right
            View view = getChildAt(2);
            this.removeView(view);

            view.setTag(selectedPageTag - 1);
            addView(view, 0);
            currentIndex = 1;

            if (flipListener != null)
                flipListener.onFlip(false);
        }

        if (useAnimation) {
            // The new centre is brought back to full alpha; the side page's cached alpha is left
            // as it is.
            applyAlpha(getNowSelectView(), 1, 0);
        }
    }

    public final void scrollToOffset(int x, int y) {
        super.scrollTo(x, y);
        if (useAnimation) {
            // For example, with pageWidth 1000 and a scroll 250 px past the start, factor is 0.25:
            // the centre goes to 0.75 and the side page to 0.25, and applyAlpha never goes below
            // 0.1.
            float factor = ((float) Math.abs(x - startScrollX)) / pageWidth;
            View sideView = null;
            // A scroll x above the start means moving toward the next page, child 2; otherwise the
            // previous page, child 0, fades in.
            if (x > startScrollX) {
                applyAlpha(getNowSelectView(), 1 - factor, 0);
                sideView = getNextView();
            } else {
                applyAlpha(getNowSelectView(), 1 - factor, 0);
                sideView = getPreView();
            }

            applyAlpha(sideView, factor, 1);
        }
    }


    public final void initFlipView(Context context) {

        this.context = context;
        scroller = new Scroller(this.getContext(), new DecelerateInterpolator());
        final ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        setOrientation(LinearLayout.VERTICAL);
        flipThreshold = CommonUtils.dpToPx(context, 30);
    }


    public final void onTouchDown(MotionEvent ev) {


        // From touch-down on, ancestors may not intercept; ACTION_UP gives that back.
        if (parentViewGroup != null)
            parentViewGroup.requestDisallowInterceptTouchEvent(true);

        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        isDragging = false;
        isFlipping = false;
    }

    public final boolean checkInterceptMove(MotionEvent ev) {

        if (!isDragging) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int xDiff = x - lastX;
            int yDiff = y - lastY;
            // A move counts as horizontal when x passes the touch slop. It also counts when both
            // axes pass twice the slop, which checks x before y for diagonal swipes.
            boolean yMoved = Math.abs(yDiff) > touchSlop;
            boolean xMoved = Math.abs(xDiff) > touchSlop;
            boolean maxMoved = Math.abs(xDiff) > this.touchSlop * 2 && Math.abs(yDiff) > this.touchSlop * 2;
            if (xMoved || maxMoved) {

                isDragging = true;
                // A positive xDiff (finger moving right) needs canFlipRight. In a blocked
                // direction the gesture is still marked as dragging, so it is not checked again
                // until the next touch-down.
                boolean intercept = xDiff > 0 && canFlipRight || xDiff < 0 && canFlipLeft;
                if (intercept) {

                    lastX = x;
                    lastY = y;
                    startScrollX = getScrollX();
                    isFlipping = true;
                    return true;
                }

            } else if (yMoved) {

                // A move that is mostly vertical marks the gesture as decided without flipping, so
                // later moves in it never intercept.
                isDragging = true;
            }
        }
        return false;
    }

    public final void applyAlpha(View view, float alpha, int type) {
        if (type == 0) {
            // Alpha is clamped to 0.1 so a page never fades out completely.
            if (alpha < 0.1) {
                alpha = 0.1f;
            }
            if (nowViewAlpha == alpha) {
                return;
            }
            nowViewAlpha = alpha;
        } else if (type == 1) {
            if (alpha < 0.1) {
                alpha = 0.1f;
            }
            if (sideViewAlpha == alpha) {
                return;
            }
            sideViewAlpha = alpha;
        }

        // View.setAlpha exists from API 11 on; below that, only the cached value changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(alpha);
        }
    }


    /**
     * Tags -1, 0 and 1 place the pages at -pageWidth, 0 and pageWidth, so the centre page shows at
     * scroll 0. The snap logic expects the view to have exactly these three children.
     */
    public void addThreePages(View left, View center, View right) {

        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        left.setTag(-1);
        center.setTag(0);
        right.setTag(1);
        this.addView(left, lp);
        this.addView(center, lp);
        this.addView(right, lp);


    }

    public final void smoothScrollTo(int x, int y) {
        if (getChildCount() == 0) {
            // Nothing to do.
            setScrollingCacheEnabled(false);
            return;
        }
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        // Already at the target: the snap runs at once instead of starting a zero-length
        // animation.
        if (dx == 0 && dy == 0) {

            snapToNearestPage();
        } else {

            setScrollingCacheEnabled(true);
            needsSnap = true;

            // The duration grows with distance, capped at 300 ms for a full page. Half of a 1080
            // px page gives 150 ms, and anything under 80 ms is raised to 100.
            float duration = Math.min((float) Math.abs(dx) / pageWidth * 300, 300);

            if (duration < 80) duration = 100;


            scroller.startScroll(sx, sy, dx, dy, (int) duration);
            invalidate();
        }
    }

    // 滚动到下一页
    public void scrollToNext() {

        startScrollX = getScrollX();
        // The index stops at the last child. If the tag cannot be parsed, selectedPageTag keeps
        // its old value, and the finally block still scrolls.
        if (currentIndex < getChildCount() - 1)
            currentIndex++;

        View child = getChildAt(currentIndex);
        try {
            selectedPageTag = Integer.valueOf(String.valueOf(child.getTag()));
        } catch (Exception ex) {
        } finally {
            smoothScrollTo(pageWidth * selectedPageTag, 0);
        }
    }

    public void scrollToPrevious() {

        startScrollX = getScrollX();
        if (currentIndex > 0)
            currentIndex--;
        View child = getChildAt(currentIndex);
        try {
            selectedPageTag = Integer.valueOf(String.valueOf(child.getTag()));
        } catch (Exception ex) {
        } finally {
            smoothScrollTo(pageWidth * selectedPageTag, 0);
        }
    }


    @Override
    public void computeScroll() {

        // Each frame applies the Scroller's position, and invalidate() asks for the next frame.
        // After the last frame, a pending snap runs.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {

            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {

                scrollToOffset(x, y);
            }
            invalidate();
            return;
        }
        if (needsSnap) {

            snapToNearestPage();
        }
    }

    public boolean hasThreePages() {
        return getChildCount() == 3;
    }

    public View getNowSelectView() {
        return getChildAt(1);
    }

    public View getPreView() {
        return getChildAt(0);
    }

    public View getNextView() {
        return getChildAt(2);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an animation is running, no touch is intercepted, so a new drag cannot start
        // mid-flip.
        if (!scroller.isFinished())
            return false;

        int action = ev.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:

                onTouchDown(ev);
                return false;

            case MotionEvent.ACTION_MOVE:

                return checkInterceptMove(ev);
        }

        return false;
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();
        pageWidth = getMeasuredWidth();
        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                // 标签无法解析时放在第一页的位置
                int index = 0;
                try {
                    index = Integer.valueOf(String.valueOf(child.getTag()));
                } catch (Exception ex) {
                } finally {
                    // A tag of -1 puts the child left of the origin, at [-pageWidth, 0].
                    child.layout(pageWidth * index, 0, pageWidth * (index + 1), child.getMeasuredHeight());
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {

            // Every child is measured with this view's own specs, so all pages get the full size.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX();
        switch (action) {

            case MotionEvent.ACTION_DOWN:

                onTouchDown(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                // Called here as well, because touches can reach onTouchEvent without having gone
                // through the intercept path.
                checkInterceptMove(ev);
                if (isFlipping) {
                    // lastX is fixed where the drag began, so diffX is the total horizontal drag
                    // since that point.
                    int diffX = (int) (x - lastX);
                    if (diffX == 0) {
                        scrollToOffset(startScrollX, 0);
                    } else {
                        scrollToOffset(startScrollX - diffX, 0);
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                if (parentViewGroup != null)
                    parentViewGroup.requestDisallowInterceptTouchEvent(false);
                // 继续按取消的流程判断翻页

            case MotionEvent.ACTION_CANCEL:
                // Without a flip, lastX is still the touch-down x. For example, with a 90 px
                // threshold, a 120 px drag right goes to the previous child, and a 60 px drag
                // snaps back to the current one.
                int diffX = (int) (x - lastX);
                if (diffX > flipThreshold && canFlipRight && currentIndex > 0) {
                    currentIndex--;
                } else if (diffX < -flipThreshold && canFlipLeft && currentIndex < getChildCount() - 1) {
                    currentIndex++;
                }
                View child = getChildAt(currentIndex);
                try {
                    selectedPageTag = Integer.valueOf(String.valueOf(child.getTag()));
                } catch (Exception ex) {
                } finally {
                    smoothScrollTo(pageWidth * selectedPageTag, 0);
                }
                break;
        }

        // Every event is consumed, so this view keeps receiving the whole gesture.
        return true;
    }

    // Control if user can scroll to left
    public void setIsCanLeftFlip(boolean isCanFlip) {
        canFlipLeft = isCanFlip;
    }

    // Control if user can scroll to right
    public void setIsCanRightFlip(boolean isCanFlip) {
        canFlipRight = isCanFlip;
    }

    public void setFlipListener(FlipListener listener) {
        flipListener = listener;
    }

    public void setIsUseAnimationWhenScroll(boolean isUse) {
        useAnimation = isUse;
    }

    /**
     * onFlip(true) reports a move to the next page and onFlip(false) a move to the previous one,
     * called once per completed snap.
     */
    public interface FlipListener {
        public void onFlip(boolean isNext);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        parentViewGroup = viewGroup;
    }

}
