/*
 * Shows one month at a time on a three-page horizontal flip view and tracks both today's date and
 * the selected date. The constructor inflates the layout, records today and builds the pages
 * through initPages, which ends in updateSelection. A new day within the selected month is applied
 * at once on the current page and reported to the listener. Any other change goes through
 * selectDate, which asks CalendarDataManager for the month's data with a callback object and
 * queues a delayed handler message. Neighbouring months are requested the same way through
 * loadNextMonth and loadPrevMonth, each with its own callback class.
 */
package app.calendar;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import app.util.CommonUtils;
import cn.teldeza.water.R;
import cn.teldeza.water.common.HorizontalFlipView;
import cn.teldeza.water.common.WeekTitleView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Month calendar pager built on a three-page horizontal flip view.
 */
public class CalendarPagerView implements View.OnClickListener {

    public Context context;
    public View rootView;
    public WeekTitleView weekTitleView;
    public HorizontalFlipView flipView;
    public CalendarListener listener;
    
    /**
     * Months in these fields run from 1 to 12, unlike Calendar.MONTH which starts at 0, so every
     * conversion below adds or subtracts 1.
     */
    public int todayYear, todayMonth, todayDay;
    public int selectedYear, selectedMonth, selectedDay;
    public int titleHeight;
    public int padding;
    /**
     * Set once initPages has added the pages; updateSelection returns without doing anything
     * before that.
     */
    public boolean initialized = false;
    public boolean flipping = false;
    
    /**
     * Message code for the delayed refresh; selectDate removes any pending one before sending, so
     * at most one is queued at a time.
     */
    public final int refreshWhat = 2;

    interface CalendarListener {
        void onDaySelected(DayCell day);
        void onMonthSelected(int height);
    }

    public CalendarPagerView(Context context, CalendarListener listener) {
        this.context = context;
        this.listener = listener;
        
        rootView = LayoutInflater.from(context).inflate(R.layout.view_pager_calendar_month, null);
        weekTitleView = (WeekTitleView) rootView.findViewById(R.id.view_title_week);
        // Both extra heights are derived from dp values; getSelectedViewHeight adds them to the
        // current page height.
        titleHeight = CommonUtils.dpToPx(context, 18.0F);
        padding = CommonUtils.dpToPx(context, 8.0F);
        
        flipView = (HorizontalFlipView) rootView.findViewById(R.id.view_horizontal_flip);
        // flipListener is assigned by a field initializer further down, and Java runs instance
        // initializers before the constructor body, so it is already set here; the same holds for
        // handler and pickListener used by initPages.
        flipView.setFlipListener(flipListener);
        
        Calendar cal = Calendar.getInstance();
        todayYear = cal.get(Calendar.YEAR);
        todayMonth = cal.get(Calendar.MONTH) + 1;
        todayDay = cal.get(Calendar.DAY_OF_MONTH);
        
        // Passing today's values makes the first page open on today.
        initPages(todayYear, todayMonth, todayDay);
    }

    /**
     * These static accessors let helper objects that hold this instance read and change its
     * fields; setFlipping returns the value it stored.
     */
    public static HorizontalFlipView getFlipView(CalendarPagerView pager) {
        return pager.flipView;
    }

    public static void requestPrevMonth(CalendarPagerView pager, int year, int month) {
        pager.loadPrevMonth(year, month);
    }

    public static boolean setFlipping(CalendarPagerView pager, boolean flipping) {
        pager.flipping = flipping;
        return flipping;
    }

    public static CalendarListener getListener(CalendarPagerView pager) {
        return pager.listener;
    }

    public static void requestNextMonth(CalendarPagerView pager, int year, int month) {
        pager.loadNextMonth(year, month);
    }

    public static int getTitleHeight(CalendarPagerView pager) {
        return pager.titleHeight;
    }

    public static int getPadding(CalendarPagerView pager) {
        return pager.padding;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Sum of the current page's viewHeight, the week-title height and the padding.
     */
    public int getSelectedViewHeight() {
        CalendarView current = (CalendarView) flipView.getNowSelectView();
        return current.viewHeight + titleHeight + padding;
    }

    public void refreshMarks(int year, int month) {
        // Skipped until all three pages exist; all three pages receive the same year and month.
        if (flipView.hasThreePages()) {
            ((CalendarView) flipView.getNowSelectView()).refresh(year, month);
            ((CalendarView) flipView.getPreView()).refresh(year, month);
            ((CalendarView) flipView.getNextView()).refresh(year, month);
        }
    }

    public final void loadNextMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Day 1 exists in every month, so the set date is always valid and the one-month step
        // moves only year and month: year Y month 12 is set as index 11, plus one month gives year
        // Y+1 index 0, reported as month 1.
        cal.set(year, month - 1, 1);
        cal.add(Calendar.MONTH, 1);
        
        int nextYear = cal.get(Calendar.YEAR);
        int nextMonth = cal.get(Calendar.MONTH) + 1;
        
        CalendarDataManager.getInstance(context).loadMonth(nextYear, nextMonth, new NextMonthLoadCallback(this));
    }

    public final void loadPrevMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1);
        // Mirror of loadNextMonth: month 1 of year Y steps back to month 12 of year Y-1.
        cal.add(Calendar.MONTH, -1);
        
        int prevYear = cal.get(Calendar.YEAR);
        int prevMonth = cal.get(Calendar.MONTH) + 1;
        
        CalendarDataManager.getInstance(context).loadMonth(prevYear, prevMonth, new PrevMonthLoadCallback(this));
    }

    public final void selectDate(int year, int month, int day) {
        // The raw day, possibly 0, is stored here; only the data load receives the defaulted
        // targetDay.
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        
        // Without a day, select today in the current month and the 1st in any other month
        int targetDay = day;
        if (targetDay == 0) {
            if (year == todayYear && month == todayMonth) {
                targetDay = todayDay;
            } else {
                targetDay = 1;
            }
        }
        
        // Removing before the load request and sending after it keeps a single pending refresh,
        // due 100 ms after the latest call.
        handler.removeMessages(refreshWhat);
        
        // SelectedMonthLoadCallback is given this pager and targetDay together with the requested
        // year and month.
        CalendarDataManager.getInstance(context).loadMonth(selectedYear, selectedMonth, new SelectedMonthLoadCallback(this, targetDay));
        
        handler.sendEmptyMessageDelayed(refreshWhat, 100);
    }

    public final void initPages(int year, int month, int day) {
        // All three pages share pickListener, so a day tap on any page goes to the same handler.
        CalendarView pageView1 = new CalendarView(context);
        pageView1.setOnItemClickListener(pickListener);
        
        CalendarView pageView2 = new CalendarView(context);
        pageView2.setOnItemClickListener(pickListener);
        
        CalendarView pageView3 = new CalendarView(context);
        pageView3.setOnItemClickListener(pickListener);
        
        flipView.addThreePages(pageView1, pageView2, pageView3);
        initialized = true;
        
        int initDay = day;
        int initMonth = month;
        int initYear = year;
        
        // A zero in any part discards the whole given date in favour of today, so (Y, 5, 0)
        // becomes today rather than a day in month 5.
        if (initYear == 0 || initMonth == 0 || initDay == 0) {
            initYear = todayYear;
            initMonth = todayMonth;
            initDay = todayDay;
        }
        
        // forceRefresh true sends the call through selectDate even when year and month equal the
        // stored selection.
        updateSelection(initYear, initMonth, initDay, true);
    }

    public void updateSelection(int year, int month, int day, boolean forceRefresh) {
        if (!initialized) return;
        // Fast path for the same year and month without forcing: the loaded page is kept and only
        // the day marker and the listener are updated; an unchanged day does nothing.
        if (!forceRefresh && year == selectedYear && month == selectedMonth) {
            if (selectedDay != day) {
                selectedDay = day;
                CalendarView pageView = (CalendarView) flipView.getNowSelectView();
                pageView.setDate(selectedDay);
                if (listener != null) {
                    DayCell selectedCell = null;
                    ArrayList<DayCell> dayCells = pageView.getData();
                    for (DayCell dayCell : dayCells) {
                        // Matching on month as well as day skips any cell in the page data that
                        // has the same day number but belongs to another month; with no match the
                        // listener is not called.
                        if (dayCell.day == day &&
                            dayCell.month == selectedMonth) {
                            selectedCell = dayCell;
                            break;
                        }
                    }
                    if (selectedCell != null) {
                        listener.onDaySelected(selectedCell);
                    }
                }
            }
        } else {
            selectDate(year, month, day);
        }
    }
    
    public void onFlipFinished() {
    }

    /**
     * Each of these helpers receives this instance and reaches the pager's state through the
     * static accessors above.
     */
    public HorizontalFlipView.FlipListener flipListener = new PagerFlipListener(this);

    public Handler handler = new CalendarPagerHandler(this);

    public CalendarView.OnDayClickListener pickListener = new DayClickListener(this);

    @Override
    public void onClick(View v) {
    }
}
