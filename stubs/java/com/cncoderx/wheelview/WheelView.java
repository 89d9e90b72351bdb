/*
 * Keeps a list of entries and a current index that setEntries pulls back into range, that
 * setCurrentIndex wraps when cyclic or else clamps, and that only a real change reports to the
 * listener. A drag counts rows from the index held at touch-down, each row being twice the text
 * size: 32 px text gives 64 px rows, so dragging up 130 px moves round(2.03) = 2 entries on.
 */
package com.cncoderx.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the wheel view library, which no registry here serves: a vertical list of entries
 * drawn around the current one; a vertical drag moves the current index, one entry per row height.
 */
public class WheelView extends View {
    private final List<CharSequence> entries = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentIndex;
    private boolean cyclic;
    private OnWheelChangedListener listener;
    private float downY;
    private int downIndex;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setEntries(CharSequence... items) {
        setEntries(Arrays.asList(items));
    }

    public void setEntries(Collection<? extends CharSequence> items) {
        entries.clear();
        entries.addAll(items);
        if (currentIndex >= entries.size()) {
            currentIndex = Math.max(0, entries.size() - 1);
        }
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (entries.isEmpty()) {
            return;
        }
        int size = entries.size();
        index = cyclic ? ((index % size) + size) % size : Math.max(0, Math.min(size - 1, index));
        int old = currentIndex;
        currentIndex = index;
        invalidate();
        if (old != index && listener != null) {
            listener.onChanged(this, old, index);
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = entries.size();
        if (size == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        int rows = (int) (centerY / rowHeight()) + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = currentIndex + i;
            if (cyclic) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            float y = centerY + i * rowHeight() - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(entries.get(index).toString(), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downIndex = currentIndex;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                setCurrentIndex(downIndex + Math.round((downY - event.getY()) / rowHeight()));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
