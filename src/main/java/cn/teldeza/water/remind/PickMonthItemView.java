/*
 * Draws one month as a 7-column grid and turns taps on it into day clicks. setYearMonth fills
 * cells with seven weekday headers starting from Sunday, then blank strings up to the month's
 * first weekday, then the day numbers, and counts the headers plus blanks in leadingBlanks.
 * dispatchDraw derives the row count and cell size from that list and the view size, and drawRow
 * paints each cell, circling today's date. onSingleTapUp maps a tap back through the same cell
 * size and leadingBlanks to a day and reports it to the OnDayClickListener, so setYearMonth and
 * one draw must come before taps count.
 */
package cn.teldeza.water.remind;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.calendar.sanfu.LunarCalendar;
import app.util.CommonUtils;

import cn.teldeza.water.R;

import java.util.ArrayList;
import java.util.Calendar;

public class PickMonthItemView extends RelativeLayout implements GestureDetector.OnGestureListener {

    public interface OnDayClickListener {
        void onDayClick(int year, int month, int day);
    }

    /**
     * Header labels, blank strings and day numbers in row-major order; index i sits in row i / 7,
     * column i % 7.
     */
    public ArrayList<String> cells                = new ArrayList<>();
    /**
     * Count of cells before day 1: the seven headers plus the blanks, so day d sits at index
     * leadingBlanks + d - 1.
     */
    public int               leadingBlanks = 0;
    public float width        = 0.0f;
    public float height       = 0.0f;
    public float cellWidth    = 0.0f;
    public float cellHeight   = 0.0f;
    public int           selectedColumn = 0;
    public int           selectedRow    = 0;
    public Context       context;
    public Paint         textPaint;
    public Paint         circlePaint;
    public int           colorNormal;
    public int           colorHighlight;
    public int           colorWeekHeader;
    public int           margin;
    public int           dayTextSize;
    public int           headerTextSize;
    public int           textOffset;
    public int           year;
    public int           month;
    public GestureDetector        gestureDetector;
    public OnDayClickListener     clickListener;

    public int todayYear = -1;
    public int todayMonth = -1;
    public int todayDay = -1;

    public PickMonthItemView(Context context) {
        super(context);

        this.context = context;
        init();
    }

    public PickMonthItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    public PickMonthItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        init();
    }

    public PickMonthItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        this.context = context;
        init();
    }

    /**
     * Sums the per-character widths of the text; the int accumulator drops the fraction after each
     * addition.
     */
    public final int measureText(Paint paint, String text) {

        float widths[] = new float[text.length()];
        paint.getTextWidths(text, widths);
        int text_w = 0;
        for (float temp : widths) {
            text_w += temp;
        }

        return text_w;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void init() {

        // Software layer on API 11 to 16
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.HONEYCOMB && sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.gestureDetector = new GestureDetector(this.context, this);
        this.colorNormal = this.context.getResources().getColor(R.color.month_item_day_text_color);
        this.colorHighlight = this.context.getResources().getColor(R.color.month_item_today_text_color);
        this.colorWeekHeader = this.context.getResources().getColor(R.color.month_item_week_header_text_color);
        this.margin = CommonUtils.dpToPx(context, 3.0f);
        this.dayTextSize = CommonUtils.dpToPx(context, 10.0f);
        this.headerTextSize = CommonUtils.dpToPx(context, 9.0f);
        this.textOffset = CommonUtils.dpToPx(context, 2.0f);

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFilterBitmap(true);
        this.textPaint.setTextAlign(Paint.Align.LEFT);

        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circlePaint.setAntiAlias(true);
        this.circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.circlePaint.setStrokeWidth(CommonUtils.dpToPx(context, 1.5f));
        this.circlePaint.setColor(this.colorHighlight);

        // Today's date is captured once here and only changes if readToday is called again.
        readToday();
    }

    public void setYearMonth(int year, int month) {

        // month is 1-based here; the earlier selection is reset along with the cells.
        this.selectedRow = 0;
        this.selectedColumn = 0;
        this.year = year;
        this.month = month;
        this.cells.clear();

        cells.add("日");
        cells.add("一");
        cells.add("二");
        cells.add("三");
        cells.add("四");
        cells.add("五");
        cells.add("六");
        leadingBlanks = 7;

        Calendar calend = Calendar.getInstance();
        calend.set(this.year, this.month - 1, 1);
        // DAY_OF_WEEK runs from 1 for Sunday, so this gives 0 to 6 blanks, matching the
        // Sunday-first header: a month that starts on a Wednesday gets three blanks.
        int start_day_of_week = calend.get(Calendar.DAY_OF_WEEK) - 1;

        for (int start = 0; start < start_day_of_week; start++) {
            cells.add("");
            leadingBlanks++;
        }

        // The day count comes from LunarCalendar for the 1-based month; invalidate then redraws
        // with the new cells.
        int totalDays = LunarCalendar.getInstance().getDaysInMonth(this.year, this.month);
        for (int day = 0; day < totalDays; day++) {
            cells.add(String.valueOf(day + 1));
        }
        invalidate();
    }

    public final void drawRow(int row, Canvas canvas) {

        // Row 0 is the header row; positions past the list end in the last row stay empty.
        float top = (float) row * cellHeight;
        int size = cells.size();
        try {
            for (int i = 0; i < 7; i++) {
                int cellIndex = 7 * row + i;
                if (cellIndex >= size) {
                    return;
                }

                float left = margin + i * cellWidth;
                String number = cells.get(cellIndex);

                if (!TextUtils.isEmpty(number)) {
                    // Turns the cell index back into a day number: index 12 with leadingBlanks 10
                    // is day 3. Header cells give a day of 0 or less, so they never match today.
                    boolean isToday = (year == todayYear) && (month == todayMonth) && (cellIndex - leadingBlanks + 1 == todayDay);
                    if (isToday) {
                        float cx = left + cellWidth / 2f;
                        float cy = top + cellHeight / 2f;
                        // The circle spans 6/7 of the smaller cell side and is centred in the
                        // cell.
                        float radius = Math.min(cellWidth, cellHeight) * 3f / 7f;
                        canvas.drawCircle(cx, cy, radius, circlePaint);
                    }

                    // Today's number is white over the circle, the first seven cells are headers
                    // drawn smaller in their own colour, and every other cell uses the normal
                    // colour.
                    int size1 = dayTextSize;
                    if (isToday) {
                        textPaint.setColor(Color.WHITE);
                    } else if (cellIndex < 7) {
                        textPaint.setColor(this.colorWeekHeader);
                        size1 = headerTextSize;
                    } else {
                        textPaint.setColor(this.colorNormal);
                    }
                    textPaint.setTextSize(size1);

                    float text_w = measureText(textPaint, number);
                    float text_h = size1;
                    float x = left + (cellWidth - text_w) / 2f;
                    // Treats the text size as the text height to centre the baseline vertically,
                    // then lifts it by textOffset.
                    float y = top + text_h + (cellHeight - text_h) / 2f - textOffset;
                    canvas.drawText(number, x, y, textPaint);
                }
            }
        } catch (Exception error) {
            // A drawing error is only logged and ends this row; the remaining rows are still
            // drawn.
            error.printStackTrace();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        this.width = getWidth();
        this.height = getHeight();
        // Ceiling of cells / 7: seven headers, three blanks and 31 days make 41 cells and six
        // rows.
        int rows = this.cells.size() / 7;
        rows += (0 == (this.cells.size() % 7)) ? 0 : 1;

        // Before setYearMonth the list is empty and nothing is drawn.
        if (rows <= 0) {
            return;
        }

        // The rows share the full height, and the columns share the width minus a margin on each
        // side.
        this.cellHeight = this.height / rows;
        this.cellWidth = (this.width - this.margin * 2) / 7f;

        for (int row = 0; row < rows; row++) {
            drawRow(row, canvas);
        }
        // The grid is drawn before the children, so any child views appear on top of it.
        super.dispatchDraw(canvas);
    }

    public void readToday() {

        Calendar calendar = Calendar.getInstance();
        this.todayYear = calendar.get(Calendar.YEAR);
        this.todayMonth = calendar.get(Calendar.MONTH) + 1;
        this.todayDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down lets GestureDetector go on to report the tap.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // Shifts x by the left margin so the column boundaries line up with the cells drawRow
        // paints.
        int x = (int) (e.getX() - margin);
        int y = (int) e.getY();
        // Cell sizes stay zero until the first draw, and taps before it are ignored.
        if (cellWidth == 0f || cellHeight == 0f) {
            return true;
        }
        // 1-based column and row of the tapped cell; row 1 is the week header
        this.selectedColumn = x / (int) cellWidth + ((x % (int) cellWidth > 0) ? 1 : 0);
        this.selectedRow = y / (int) cellHeight + ((y % (int) cellHeight > 0) ? 1 : 0);
        // Row 1 is the header, so only rows from 2 on hold days. A tap right of the seventh
        // column is ignored too.
        if (selectedColumn > 0 && selectedColumn <= 7 && selectedRow > 1) {
            // Example: with cells of 40 by 30, a tap at x 50 and y 70 gives column 2 and row 3, so
            // index 15; with leadingBlanks 10 that is day 6.
            int cellIndex = (selectedRow - 1) * 7 + selectedColumn - 1;
            int day = cellIndex - leadingBlanks + 1;
            // Taps on leading blank cells give a day below 1, and those after the last day one past
            // the month's end.
            if (day < 1 || day > cells.size() - leadingBlanks) {
                return true;
            }
            // Without a listener the tap is still consumed.
            if (null != clickListener) {
                clickListener.onDayClick(year, month, day);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event goes to the detector and is consumed, so the parent never receives it.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setPickMonthItemViewClickListener(OnDayClickListener listener) {
        this.clickListener = listener;
    }
}
