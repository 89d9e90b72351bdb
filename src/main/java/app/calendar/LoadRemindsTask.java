/*
 * run checks the current looper to tell which pass it is on, so one instance carries cycleItems
 * from the pool thread to the handler. The second pass leaves at most one cycle row after the
 * pager, and sends kMsgRemindUpdate only when the list really changed.
 */
package app.calendar;

import android.os.Looper;

import java.util.ArrayList;

/**
 * Runs on the TaskExecutor pool to read the day's reminders, then again on the main thread, where
 * the list is read, to replace the single cycle-remind row (type 4) that sits directly after the
 * month pager row (type 1).
 */
public class LoadRemindsTask implements Runnable {

    public final int year;
    public final int month;
    public final int day;
    public final CalendarFragment calendar;
    /**
     * Filled on the pool pass and read on the second pass. Null or empty means no cycle row is
     * added.
     */
    public ArrayList<CycleItem> cycleItems;

    public LoadRemindsTask(CalendarFragment calendar, int year, int month, int day) {
        this.calendar = calendar;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void run() {

        // Off the main thread: fetch, then post this same task to uiHandler, whose run takes the
        // other branch.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            cycleItems = CalendarDataManager.getInstance(this.calendar.getContext()).getCycleItems(this.year, this.month, this.day);
            CalendarFragment.getUiHandler(this.calendar).post(this);
            return;
        }

        boolean needUpdate = false;

        // 查找提醒集合位置，未找到时插入到开头
        int index = 0;
        int count = CalendarFragment.getListItems(this.calendar).size();
        for (int i = 0; i < count; ++i) {
            if (((ScheduleItem) CalendarFragment.getListItems(this.calendar).get(i)).type != 1) {
                continue;
            }
            index = i + 1;
            // 移除已有的周期提醒节点
            if (index < count && ((ScheduleItem) CalendarFragment.getListItems(this.calendar).get(index)).type == 4) {
                CalendarFragment.getListItems(this.calendar).remove(index);
                needUpdate = true;
            }
            break;
        }

        if (cycleItems != null && cycleItems.size() > 0) {

            // 增节点
            ScheduleItem item = new ScheduleItem();
            item.type = 4;
            item.data = cycleItems;
            // When the pager row was the last row, index equals count and the new row is appended
            // instead.
            if (index < count) {
                CalendarFragment.getListItems(this.calendar).add(index, item);
            } else {
                CalendarFragment.getListItems(this.calendar).add(item);
            }

            needUpdate = true;
        }

        // No message when nothing was removed or added, so an empty result where no row existed
        // causes no redraw.
        if (needUpdate) {
            CalendarFragment.getUiHandler(this.calendar).sendEmptyMessage(CalendarFragment.kMsgRemindUpdate);
        }
    }
}
