/*
 * Draws one row of seven weekday labels, each centred horizontally in an equal-width column, with
 * a baseline worked out from the font metrics to centre the text vertically. With firstDay 0 the
 * row starts on Sunday; any other value starts on Monday and ends with Sunday. setWeekFirstDay
 * redraws only when the value changes.
 */
package cn.teldeza.water.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.util.CommonUtils;

import cn.teldeza.water.R;

/**
 * 日历标题行
 * @功能：自定义View 实现天、一、二、三、四、五、六样式
 */
public class WeekTitleView extends View {

    public Paint.FontMetricsInt fontMetrics;
    public Paint paint;
    public Context context;
    /**
     * Only 0 gives a Sunday-first row; every other value draws the Monday-first order.
     */
    public int firstDay = 0;//0:Sunday 1:Monday

    public WeekTitleView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public WeekTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public WeekTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextSize(CommonUtils.dpToPx(context, 11));
        paint.setColor(getResources().getColor(R.color.week_text_color));
        // The metrics are read after the text size is set and kept for onDraw; changing the paint
        // size later would leave them stale.
        fontMetrics = paint.getFontMetricsInt();
        paint.setTextAlign(Paint.Align.CENTER);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rectBg = new Rect(0, 0, getWidth(), getHeight());
        // Integer division: a width of 703 gives columns of 100 px and leaves 3 px unused at the
        // right.
        int dayWith = getMeasuredWidth() / 7;
        int paddingBottom = rectBg.bottom - rectBg.top - fontMetrics.bottom;
        // The result centres the text vertically. With height 40, top -12 and bottom 3:
        // paddingBottom = 37 and baseline = (37 - 12) / 2 + 12 = 24, so the glyphs span about 12
        // to 27.
        int baseLine = rectBg.top + (paddingBottom + fontMetrics.top) / 2 - fontMetrics.top;


        Rect rectSun = new Rect(0, 0, dayWith, getHeight());
        Rect rectMon = new Rect(dayWith, 0, 2 * dayWith, getHeight());
        Rect rectTue = new Rect(2 * dayWith, 0, 3 * dayWith, getHeight());
        Rect rectWed = new Rect(3 * dayWith, 0, 4 * dayWith, getHeight());
        Rect rectThu = new Rect(4 * dayWith, 0, 5 * dayWith, getHeight());
        Rect rectFri = new Rect(5 * dayWith, 0, 6 * dayWith, getHeight());
        Rect rectSat = new Rect(6 * dayWith, 0, 7 * dayWith, getHeight());
        if(firstDay==0){
            canvas.drawText(getResources().getString(R.string.sunday), rectSun.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.monday), rectMon.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.tuesday), rectTue.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.wednesday), rectWed.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.thursday), rectThu.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.friday), rectFri.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.saturday), rectSat.centerX(), baseLine, paint);
        }else{
            // 以周一开头，周日排在最后
            canvas.drawText(getResources().getString(R.string.monday), rectSun.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.tuesday), rectMon.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.wednesday), rectTue.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.thursday), rectWed.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.friday), rectThu.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.saturday), rectFri.centerX(), baseLine, paint);
            canvas.drawText(getResources().getString(R.string.sunday), rectSat.centerX(), baseLine, paint);

        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setWeekFirstDay(int firstDay){
        if(this.firstDay!=firstDay){
            this.firstDay = firstDay;
            // postInvalidate lets the first-day setting be changed from a thread other than the UI
            // thread.
            postInvalidate();
        }
    }
}
