/*
 * Draws one month as a seven-column grid and reports taps on its days. setData takes the DayCell
 * list built by CalendarDataManager, reads year, month and starting weekday from its first cell
 * and resizes the view to the needed number of rows; onDraw places each cell at firstWeekday +
 * index. onTouchEvent maps a tap back to the same grid index and passes the cell to the listener,
 * and refresh redraws only when the page shows the named month.
 */
package app.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.util.CommonUtils;
import cn.teldeza.water.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 月面板：一页一个月，七列网格，每格显示日期、农历/节日/节气/三伏数九、假日与提醒标记。
 * The grid starts on Sunday; cells before the 1st and after the last day stay empty.
 */
public class CalendarView extends View {

    public interface OnDayClickListener {
        void onItemClick(DayCell day);
    }

    /**
     * Starts empty, so drawing before setData paints no cells.
     */
    public ArrayList<DayCell> data = new ArrayList<DayCell>();
    public int year;
    public int month;
    public int selectedDay;
    public int firstWeekday;
    public int rowHeight;
    /** Height of the grid: rows of the shown month times rowHeight. */
    public int viewHeight;
    /**
     * Today is captured once at construction; the highlight does not move if the view outlives the
     * day.
     */
    public int todayYear, todayMonth, todayDay;

    public Paint dayPaint;
    public Paint labelPaint;
    public Paint markPaint;
    public Paint selectPaint;
    /**
     * colorWork uses the same resource as colorToday.
     */
    public int colorText, colorLabel, colorToday, colorRest, colorWork, colorEvent;

    public OnDayClickListener listener;

    public CalendarView(Context context) {
        super(context);
        rowHeight = CommonUtils.dpToPx(context, 52.0F);
        // Five rows until setData computes the real count.
        viewHeight = rowHeight * 5;

        colorText = getResources().getColor(R.color.month_item_day_text_color);
        colorLabel = getResources().getColor(R.color.calendar_label_text);
        colorToday = getResources().getColor(R.color.month_item_today_text_color);
        colorRest = getResources().getColor(R.color.calendar_rest_mark);
        colorWork = getResources().getColor(R.color.month_item_today_text_color);
        colorEvent = getResources().getColor(R.color.google_blue);

        dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setTextSize(CommonUtils.dpToPx(context, 16.0F));
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(CommonUtils.dpToPx(context, 10.0F));
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setTextSize(CommonUtils.dpToPx(context, 9.0F));
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setColor(getResources().getColor(R.color.calendar_selected_bg));

        Calendar cal = Calendar.getInstance();
        todayYear = cal.get(Calendar.YEAR);
        todayMonth = cal.get(Calendar.MONTH) + 1;
        todayDay = cal.get(Calendar.DAY_OF_MONTH);
    }

    public void setOnItemClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    /** Shows a month's day list (one cell per day, as CalendarDataManager builds it). */
    public void setData(ArrayList<DayCell> list) {
        this.data = list;
        // The list must hold at least one cell; its first cell gives the month and the weekday of
        // the 1st.
        year = list.get(0).year;
        month = list.get(0).month;
        firstWeekday = list.get(0).weekday;
        // Ceiling of cells over 7: a month of 31 days starting on Saturday gives (6 + 31 + 6) / 7
        // = 6 rows.
        int rows = (firstWeekday + list.size() + 6) / 7;
        viewHeight = rows * rowHeight;
        // requestLayout is needed because onMeasure reports viewHeight, which may have changed.
        requestLayout();
        invalidate();
    }

    public ArrayList<DayCell> getData() {
        return data;
    }

    public void setDate(int day) {
        selectedDay = day;
        invalidate();
    }

    /** Redraws the marks when this page shows the given month. */
    public void refresh(int year, int month) {
        if (year == this.year && month == this.month) {
            // Posting runs ViewRefresher on the view's thread, so a background caller can use
            // refresh.
            post(new ViewRefresher(this));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent; height always ignores the spec and uses viewHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), viewHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        // The label line sits one day-text height below the day number's baseline.
        float dayOffset = dayPaint.getTextSize();
        for (int i = 0; i < data.size(); i++) {
            DayCell cell = data.get(i);
            // Grid slot of the cell: its column is index % 7 and its row index / 7.
            int index = firstWeekday + i;
            float left = (index % 7) * cellWidth;
            float top = (index / 7) * rowHeight;
            float cx = left + cellWidth / 2f;
            boolean today = cell.year == todayYear && cell.month == todayMonth && cell.day == todayDay;

            // Only the day number is compared, so the selection applies to whichever month is
            // shown.
            if (cell.day == selectedDay) {
                canvas.drawCircle(cx, top + rowHeight / 2f, Math.min(cellWidth, rowHeight) * 0.45f, selectPaint);
            }
            dayPaint.setColor(today ? colorToday : colorText);
            canvas.drawText(String.valueOf(cell.day), cx, top + rowHeight / 2f, dayPaint);
            if (cell.label != null) {
                labelPaint.setColor(today ? colorToday : colorLabel);
                canvas.drawText(cell.label, cx, top + rowHeight / 2f + dayOffset, labelPaint);
            }
            // 1 draws 休 and 2 draws 班 in the top-right corner; other values draw no mark.
            if (cell.restType == 1 || cell.restType == 2) {
                markPaint.setColor(cell.restType == 1 ? colorRest : colorWork);
                canvas.drawText(cell.restType == 1 ? "休" : "班", left + cellWidth - markPaint.getTextSize(),
                        top + markPaint.getTextSize() * 1.5f, markPaint);
            }
            if (cell.events != null && cell.events.size() > 0) {
                markPaint.setColor(colorEvent);
                // A small dot near the bottom marks a day with at least one reminder.
                canvas.drawCircle(cx, top + rowHeight - markPaint.getTextSize() / 2f, markPaint.getTextSize() / 4f, markPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clamped to 6 so a tap at the right edge, where x equals the width, stays in the last
            // column.
            int column = Math.min((int) (event.getX() * 7 / getWidth()), 6);
            int row = (int) (event.getY() / rowHeight);
            // Inverse of onDraw's layout: row 2, column 3 with firstWeekday 5 gives index 14 + 3 -
            // 5 = 12, the 13th.
            int i = row * 7 + column - firstWeekday;
            if (i >= 0 && i < data.size()) {
                listener.onItemClick(data.get(i));
            }
        }
        // Returning true keeps the touch stream, so ACTION_UP arrives after ACTION_DOWN.
        return true;
    }
}
