/*
 * Renders a detail header for one calendar day. It shows the lunar month and day as a row of glyph
 * images, the week number and weekday, and up to two event lines that open a festival page on tap.
 * A tip line adds the zodiac sign, the getGanZhi texts for year, month and day, and the distance
 * from today. The constructor binds the views and captures today's date once; bindDay then takes a
 * DayCell, asks computeIconIds for the glyph ids and fills every view. bindDay reuses today as
 * scratch, while todayMillis keeps the instant taken at construction for the day difference.
 */
package app.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.sanfu.LunarCalendar;
import app.notes.util.NoteTextFormatter;

import cn.teldeza.water.remind.R;

import java.util.Calendar;

/**
 * 日期信息显示控制器
 */
public class DayInfoView {
    public View rootView;
    public Context context;

    public Calendar today;
    /**
     * Fixed at construction; bindDay measures every day's distance against it, even after midnight
     * passes.
     */
    public long todayMillis;

    public TextView tipTextView;
    public TextView firstTextView;
    public TextView secondTextView;
    public TextView weekTextView;
    
    /**
     * Five icon slots filled by computeIconIds. Slot 4 is only shown for leap months.
     */
    public ImageView[] iconViews = new ImageView[5];
    /**
     * Shared output buffer of computeIconIds; each call overwrites it and returns this same array.
     */
    public int[] iconIds = new int[5];
    /**
     * Indexed by numeral minus one: entries 0-9 serve numerals one to ten, and entries 10 and 11
     * serve only months 11 and 12.
     */
    public int[] iconResIds = {
                R.drawable.icon_rem_yi, R.drawable.icon_rem_er, R.drawable.icon_rem_san, R.drawable.icon_rem_si, R.drawable.icon_rem_wu,
                R.drawable.icon_rem_liu, R.drawable.icon_rem_qi, R.drawable.icon_rem_ba, R.drawable.icon_rem_jiu,
                R.drawable.icon_rem_shi, R.drawable.icon_rem_dong, R.drawable.icon_rem_la,
            };
    
    public int year;
    public int month;
    public int day;
    
    public DayInfoView(Context ctx) {
        this.context = ctx;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.calendar_info_header_layout, null);
        bindViews();
    }

    /*
     * 绑定事件
     */
    public final void bindViews() {
        
        weekTextView = (TextView)rootView.findViewById(R.id.date_item_week);
        firstTextView = (TextView)rootView.findViewById(R.id.date_item_first);
        secondTextView = (TextView)rootView.findViewById(R.id.date_item_second);
        tipTextView = (TextView)rootView.findViewById(R.id.date_item_tip);
        
        //图标
        iconViews[0] = rootView.findViewById(R.id.icon_zero);
        iconViews[1] = rootView.findViewById(R.id.icon_one);
        iconViews[2] = rootView.findViewById(R.id.icon_two);
        iconViews[3] = rootView.findViewById(R.id.icon_three);
        iconViews[4] = rootView.findViewById(R.id.icon_four);
        
        
        firstTextView.setOnClickListener(clickListener);
        secondTextView.setOnClickListener(clickListener);
        // Also serves as scratch in bindDay, which moves it to each shown day; only todayMillis
        // keeps today.
        today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
        todayMillis = today.getTimeInMillis();
    }
    
    // 适配器UI数据
    public void bindDay(DayCell dayItem) {
        // A null cell leaves every view as it was.
        if (dayItem == null) return;
        
//        重新计算图标
        int[] result = computeIconIds(dayItem.leapMonth, dayItem.lunarMonth, dayItem.lunarDay);
        // Sets all five slots, including slot 4, which holds the placeholder when the month is not
        // leap.
        for (int i = 0; i < iconIds.length; i++) {
            iconViews[i].setImageResource(result[i]);
        }
        
        iconViews[4].setVisibility(dayItem.leapMonth ? View.VISIBLE : View.GONE);
        
        // set keeps the time-of-day fields from construction, so dayMillis differs from
        // todayMillis by whole days apart from daylight-saving shifts.
        today.set(dayItem.year, dayItem.month - 1, dayItem.day);
        long dayMillis = today.getTimeInMillis();
        int week = today.get(Calendar.WEEK_OF_YEAR);
        
        // Handles a late-December date that Calendar counts as week 1. It steps back DAY_OF_WEEK +
        // 1 days and adds one to the week found there. The day difference below uses dayMillis,
        // taken before this shift.
        if (week == 1 && dayItem.month == 12) {
            today.add(Calendar.DATE, - today.get(Calendar.DAY_OF_WEEK) - 1);
            week = today.get(Calendar.WEEK_OF_YEAR) + 1;
        }
        
        weekTextView.setText("第" + week + "周 " + LunarCalendar.weekdayNames[dayItem.weekday]);
        
        // 已填入的文本行数
        int shownCount = 0;
        // Lines are filled in priority order: primaryText, then events in list order, then
        // secondaryText, stopping at two. For example, no primaryText with events A and B puts A
        // first and B second; primaryText P with event A shows P then A, and secondaryText is
        // dropped.
        if (!TextUtils.isEmpty(dayItem.primaryText)) {
            
            firstTextView.setText(dayItem.primaryText);
            shownCount = 1;
        }
        
        int maxCount = (dayItem.events == null) ? 0: dayItem.events.size();
        
        // 默认取前两条
        for (int i = 0; i < maxCount; i++) {
            
            // A failing event is logged and skipped, and the next event is tried in its place.
            try {
                String title = dayItem.events.get(i).label;
                if (shownCount != 0) {
                    secondTextView.setText(title);
                    shownCount = 2;
                    break;
                }
                firstTextView.setText(title);
                shownCount = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            
        }
        
        if (shownCount < 2 && !TextUtils.isEmpty(dayItem.secondaryText)) {
            if (shownCount == 0) {
                firstTextView.setText(dayItem.secondaryText);
                shownCount = 1;
            } else {
                secondTextView.setText(dayItem.secondaryText);
                shownCount = 2;
            }
        }
        
        // INVISIBLE rather than GONE keeps the space of an unused line in the layout.
        if (shownCount == 0) {
            firstTextView.setVisibility(View.INVISIBLE);
            secondTextView.setVisibility(View.INVISIBLE);
        } else if (shownCount != 1) {
            firstTextView.setVisibility(View.VISIBLE);
            secondTextView.setVisibility(View.VISIBLE);
        } else {
            firstTextView.setVisibility(View.VISIBLE);
            secondTextView.setVisibility(View.INVISIBLE);
        }
        
        StringBuffer buffer = new StringBuffer();
        buffer.append(NoteTextFormatter.getZodiacSign(dayItem.month, dayItem.day));
        buffer.append(" ");
        LunarCalendar lunar = LunarCalendar.getInstance();
        buffer.append(lunar.getGanZhi(dayItem.ganzhiYear));
        buffer.append("[");
        buffer.append(lunar.getZodiac(dayItem.zodiac));
        buffer.append("]");
        buffer.append("年 ");
        buffer.append(lunar.getGanZhi(dayItem.lunarMonthNumber));
        buffer.append("月 ");
        buffer.append(lunar.getGanZhi(dayItem.lunarDayNumber));
        buffer.append("日 ");
        // Integer division truncates toward zero. A difference of 0 appends nothing, 1 gives 明天, 3
        // gives 3天后, -1 gives 昨天 and -4 gives 4天前.
        long diff = (dayMillis - todayMillis) / DateUtils.DAY_IN_MILLIS;
        if (diff > 0) {
            if (diff == 1) {
                buffer.append("明天");
            } else {
                buffer.append("" + diff +"天后");
            }
        } else if (diff < 0) {
            if (diff == -1) {
                buffer.append("昨天");
            } else {
                buffer.append("" + (-diff) +"天前");
            }
        }
        tipTextView.setText(buffer.toString());
        
        
    }
    
    /**
     * Fills slots in order: leap mark (if any), month, month suffix, then two day glyphs. Days
     * 1-10 use a prefix plus numeral (3 gives chu, san), 11-19 use shi plus numeral (15 gives shi,
     * wu), 20 gives er, shi, 21-29 use nian plus numeral, and 30 gives san, shi. Month must be
     * 1-12 and day at least 1.
     */
    public final int[] computeIconIds(boolean isLeapMonth, int month, int day) {
        
        // count is the next free slot; the leap mark takes slot 0 and shifts everything after it
        // by one.
        int count = 0;
        if (isLeapMonth) {
            iconIds[count++] = R.drawable.icon_rem_run;
        } else {
            // Without the leap mark only slots 0-3 are filled, so slot 4 gets a placeholder.
            iconIds[4] = R.drawable.icon_bg_black;
        }
        if (month == 1) {
            iconIds[count++] = R.drawable.icon_rem_zheng;
        } else {
            // Months 2-12 read iconResIds[month-1], so months 11 and 12 land on the dong and la
            // entries.
            iconIds[count++] = iconResIds[month-1];
        }
        
        iconIds[count++] = R.drawable.icon_rem_yue;
        
        if (day < 11) {
            iconIds[count++] = R.drawable.icon_rem_chu;
            // Day 10 reads iconResIds[9], the shi glyph, giving chu, shi.
            iconIds[count++] = iconResIds[day-1];
        } else if (day < 20) {
            iconIds[count++] = R.drawable.icon_rem_shi;
            iconIds[count++] = iconResIds[day-11];
        } else if (day == 20) {
            iconIds[count++] = R.drawable.icon_rem_er;
            iconIds[count++] = R.drawable.icon_rem_shi;
        } else if (day < 30) {
            iconIds[count++] = R.drawable.icon_rem_nian;
            iconIds[count++] = iconResIds[day-21];
        } else {
            iconIds[count++] = R.drawable.icon_rem_san;
            iconIds[count++] = R.drawable.icon_rem_shi;
        }
        return iconIds;
    }
    
    /**
     * A field initializer runs before the constructor body, so this listener is already set when
     * the constructor's bindViews attaches it to both text lines.
     */
    public View.OnClickListener clickListener = new DayTextClickListener(this);
    
    public View getView() {
        return rootView;
    }
}
