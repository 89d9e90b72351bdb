/*
 * Runs a calendar screen as one RecyclerView whose rows are ScheduleItems of numbered types:
 * banner (2), month pager (1), day detail (5), cycle reminds (4) and upcoming fixed reminds (3).
 * initViews builds the first three rows and the adapter. LoadMonthItemsTask and LoadRemindsTask
 * then work on the TaskExecutor pool and hand their rows back through uiHandler, so listItems is
 * only edited on the main thread. The selected date fields decide what reloads when EventBus
 * reports a changed month or remind. Double taps on the header action start a pick, crop and show
 * sequence, steered by three request codes in onActivityResult.
 */
package app.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.sanfu.LunarCalendar;
import app.core.TaskExecutor;
import app.folder.model.EmptyEvent;
import app.folder.model.IntPair;
import app.image.PicPathInfo;
import app.core.base.ui.BaseFragment;

import cn.teldeza.water.R;
import cn.teldeza.water.remind.SelectDateActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class CalendarFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by initViews, so initViews must run only after the view is
     * inflated.
     */
    public View rootView = null;
    public RecyclerView recyclerView;

    public int currentYear;
    public int currentMonth;
    public int currentDay;

    /**
     * Built in initViews and given to the adapter; it shows the cropped picture and the daily
     * show.
     */
    public DateHeaderView pictureSectionView;
    public CalendarPagerView monthView;
    /**
     * Chosen in cropPicture before the crop activity starts, and read when the requestCrop result
     * returns.
     */
    public String cropOutputPath;

    /**
     * Request codes 1, 2 and 3 for the date picker, picture picker and crop. onActivityResult
     * dispatches on them, and PicPickClickListener uses requestPicture.
     */
    public final int requestDate = 0x01;
    public final int requestPicture = 0x02;
    public final int requestCrop = 0x03;

    /**
     * Set when a remind changes while not resumed. onResume() consumes it once.
     */
    public boolean pendingRefresh = false;

    public RemindAdapter monthAdapter = null;
    /**
     * Backing list shared with monthAdapter. The load tasks change it only on the main thread,
     * where the adapter reads it.
     */
    public ArrayList<ScheduleItem> listItems = new ArrayList<ScheduleItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_calendar, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in initViews, so no event reaches a fragment whose views are
        // gone.
        EventBus.getDefault().unregister(this);

        if (monthView != null) {
            monthView.onFlipFinished();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingRefresh) {
            pendingRefresh = false;
            refreshRemindCache();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for all three requests, so data is never read on
        // those paths.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == requestDate) {
            // 选择日期处理
            int year = data.getIntExtra("year", 0);
            int month = data.getIntExtra("month", 0);
            int date = data.getIntExtra("date", 0);
            // getIntExtra gives 0 for a missing extra, so a zero in any of the three leaves the
            // selection as it was.
            if (year != 0 && month != 0 && date != 0) {
                monthView.updateSelection(year, month, date, false);
            }
        } else if (requestCode == requestPicture) {
            // 返回选择的图片
            ArrayList<String> pictures = data.getStringArrayListExtra("pictures");
            if (pictures == null || pictures.size() == 0) {
                return;
            }

            // Each entry is a JSON string. Only the first is parsed into a PicPathInfo and its
            // path cropped, since the pick is limited to one picture. Parse or crop errors are
            // printed and dropped.
            try {
                if (pictures != null && pictures.size() > 0) {
                    PicPathInfo info = new PicPathInfo();
                    info.parseJson(pictures.get(0));
                    cropPicture(info.path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == requestCrop) {
            // 显示裁剪后的结果
            if (TextUtils.isEmpty(cropOutputPath)) {
                return;
            }
            // Loads the file that the crop activity wrote at the path chosen in cropPicture.
            pictureSectionView.loadImage(cropOutputPath);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    /**
     * Sends the picked picture to a crop activity at a 10 by 6 aspect, asking for JPEG output. The
     * file goes in the public Pictures directory, named after lastClickTime, which is the time of
     * the double tap that began the pick.
     */
    public final void cropPicture(String picPath) {
        this.cropOutputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + "/daypicture_" + this.lastClickTime + ".jpg";
        File imgFile = new File(this.cropOutputPath);

        final Intent intent = new Intent("com.android.camera.action.CROP");
        // Lets the crop activity read the content URI that FileProvider builds for the source
        // file; the authority is the package name plus .fileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileProvider", new File(picPath));
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 10);
        intent.putExtra("aspectY", 6);
        intent.putExtra("output", Uri.fromFile(imgFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        startActivityForResult(intent, requestCrop);
    }

    /**
     * Runs from onViewCreated once rootView is set. Today's date is recorded here only once, so
     * showToday and LoadMonthItemsTask keep using it until the view is made again.
     */
    public final void initViews() {
        recyclerView = rootView.findViewById(R.id.list_calendar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the months 1 to 12 used everywhere
        // else here.
        currentMonth = 1 + cal.get(Calendar.MONTH);
        currentDay = cal.get(Calendar.DATE);

        // Registered once per initViews and released in onDestroyView().
        EventBus.getDefault().register(this);

        // 初始化列表数据与适配器
        {
            // 填充初始节点
            {
                // Initial order is banner, month pager, day detail. LoadRemindsTask later
                // inserts cycle reminds after the pager row, and LoadMonthItemsTask appends fixed
                // reminds at the end. A view made again for this fragment starts the list afresh.
                listItems.clear();
                ScheduleItem bannerItem = new ScheduleItem();
                bannerItem.type = 2;
                listItems.add(bannerItem);

                ScheduleItem pagerItem = new ScheduleItem();
                pagerItem.type = 1;
                listItems.add(pagerItem);

                ScheduleItem dayInfoItem = new ScheduleItem();
                dayInfoItem.type = 5;
                listItems.add(dayInfoItem);
            }

            // The adapter starts with only the three fixed rows; the tasks add the rest later.
            monthAdapter = new RemindAdapter(getContext(), timeListener);
            monthAdapter.setItems(listItems, false);

            pictureSectionView = new DateHeaderView(getContext());
            monthView = new CalendarPagerView(getContext(), monthSelectListener);

            monthAdapter.setProviders(monthView, pictureSectionView);

            recyclerView.setAdapter(monthAdapter);

            // Starts the background scan of fixed reminds. Its row arrives later through uiHandler
            // as kMsgMonthLoad.
            loadMonthItems();

            pictureSectionView.setActionClickListener(addClickListener);
        }
    }

    // 返回到今日
    public void showToday() {
        // Moves the pager back to the date recorded in initViews, not the date at the time of the
        // call.
        monthView.updateSelection(currentYear, currentMonth, currentDay, false);
    }

    // 加载一屏对应的内容
    public final void loadMonthItems() {
        // Runs on the shared executor, off the main thread; the result comes back by message.
        TaskExecutor.getInstance().executor.execute(new LoadMonthItemsTask(this));
    }

    public void openDatePicker() {
        Intent nextIntent = new Intent(getContext(), SelectDateActivity.class);
        // Only the selected year is sent. The picker answers with year, month and date, handled
        // under requestDate.
        nextIntent.putExtra("year", selectedYear);
        startActivityForResult(nextIntent, this.requestDate);
    }

    // 数据缓存刷新
    public final void refreshRemindCache() {
        // Keeps the cache of the selected month and two on each side, and rebuilds their reminders.
        CalendarDataManager.getInstance(getContext()).invalidateMonth(selectedYear, selectedMonth);
    }

    /**
     * 请求对应时间的用户自定义周期的信息
     */
    public final void loadReminds(int year, int month, int day) {

        // The task reads the day's cycle reminds on the pool, then replaces the cycle row on the
        // main thread.
        TaskExecutor.getInstance().executor.execute(new LoadRemindsTask(this, year, month, day));
    }

    /**
     * Created with the fragment, before any view exists. The tasks send it kMsgMonthLoad and
     * kMsgRemindUpdate, and LoadRemindsTask posts itself to it for its second run.
     */
    public Handler uiHandler = new UiHandler(this);

    /**
     * 添加公历固定提醒时间数据
     */
    public final void addMonthReminds(int sy, int sm, int sd, int cy, int cm, ArrayList<DayInfo> remindItems) {
        // 指定月份的公历提醒
        ArrayList<CalendarDataManager.DayRemindInfo> records = CalendarDataManager.getInstance(getContext()).getSolarReminds(cy, cm);
        // sy, sm and sd are the reference date, today. cy and cm are the scanned month. The date
        // text is zero-padded, so month 3 and day 7 appear as 03 and 07.
        int count = records.size();
        for (int i = 0; i < count; ++i) {
            CalendarDataManager.DayRemindInfo item = records.get(i);
            // 计算与当前日期的间隔天数
            long day = daysBetween(sy, sm, sd, cy, cm, item.day);
            // Negative means the remind day is already past. Zero, the reference day itself, is
            // kept.
            if (day < 0) {
                // 过期事件不存在于列表
                continue;
            }

            DayInfo remind = new DayInfo();
            remind.title = item.title;
            remind.day = day;

            // The four branches add a leading zero to any month or day under 10.
            if (cm < 10) {
                if (item.day < 10) {
                    remind.dateText = "" + cy + "年0" + cm + "月0" + item.day + "日";
                } else {
                    remind.dateText = "" + cy + "年0" + cm + "月" + item.day + "日";
                }
            } else {
                if (item.day < 10) {
                    remind.dateText = "" + cy + "年" + cm + "月0" + item.day + "日";
                } else {
                    remind.dateText = "" + cy + "年" + cm + "月" + item.day + "日";
                }
            }

            remindItems.add(remind);
        }
    }

    /**
     * 添加农历固定提醒时间数据
     */
    public final void addLunarReminds(int sy, int sm, int sd, boolean slunar, int cy, int cm, ArrayList<DayInfo> remindItems) {
        // clunar carries slunar only when the scanned month is the reference month of the same
        // year; for every other month it is false.
        boolean clunar = slunar && cm == sm && cy == sy;
        // 指定月份的农历提醒
        ArrayList<CalendarDataManager.DayRemindInfo> records = CalendarDataManager.getInstance(getContext()).getLunarReminds(cy, cm);
        int count = records.size();
        for (int i = 0; i < count; ++i) {
            CalendarDataManager.DayRemindInfo item = records.get(i);
            // 计算与当前日期的间隔天数
            long day = LunarCalendar.getInstance().getDaysUntil(sy, sm, sd, slunar, cy, cm, item.day, clunar);
            if (day < 0) {
                // 过期事件不存在于列表
                continue;
            }

            DayInfo remind = new DayInfo();
            remind.title = item.title;
            remind.day = day;
            // The name tables are indexed from 0, so cm must be 1 to 12 and item.day at least 1
            // and within the day table.
            remind.dateText = "" + cy + "年" + LunarCalendar.lunarMonthNames[cm - 1] + LunarCalendar.lunarDayNames[item.day - 1];

            remindItems.add(remind);
        }
    }

    /**
     * Counts whole days from the reference date to the given day of month cm in year cy. It sets
     * one Calendar to midnight of each date and divides the millisecond gap by a day's length. For
     * example, sm 6, sd 28, cm 7 and day 2 in one year give 4, and a target before the reference
     * gives a negative value.
     */
    public final long daysBetween(int sy, int sm, int sd, int cy, int cm, int day) {
        long timestamp = 0;
        long next = 0;

        Calendar gregorianCalendar = Calendar.getInstance();
        gregorianCalendar.set(sy, sm - 1, sd, 0, 0, 0);
        timestamp = gregorianCalendar.getTimeInMillis();
        gregorianCalendar.set(cy, cm - 1, day, 0, 0, 0);
        next = gregorianCalendar.getTimeInMillis();
        return (next - timestamp) / (24 * 60 * 60 * 1000);
    }

    /**
     * 日期选择与提醒点击的回调
     */
    public interface CalendarCallback {
        // 日期选择
        void onDateSelected(int year, int month, int date, boolean today);

        // 事件
        void onNoteSelected(long noteId);
    }

    // 提醒数据加载完毕
    static final int kMsgMonthLoad = 1;
    // 提醒数据更新
    static final int kMsgRemindUpdate = 2;

    /**
     * Receives date choices from the pager and is given to it in initViews.
     */
    public DatePickBridge monthSelectListener = new DatePickBridge(this);

    /**
     * Passes note taps from the adapter on to callback, when there is one.
     */
    public RemindAdapter.ItemSelectListener timeListener = new TimeForwarder(this);

    /**
     * Orders DayInfo nearest first by days remaining; LoadMonthItemsTask sorts with it.
     */
    public Comparator remindComparator = new RemindTimeComparator(this);

    /**
     * Time of the last tap on the header action, 0 before the first. It is read for double-tap
     * detection and to name the crop file.
     */
    public long lastClickTime = 0;
    public View.OnClickListener addClickListener = new PicPickClickListener(this);

    /**
     * 0 until a date is selected. refreshRemindCache, openDatePicker and the event handlers read
     * these.
     */
    public int selectedYear = 0;
    public int selectedMonth = 0;
    public int selectedDay = 0;

    /**
     * Null when the fragment is made with the no-argument constructor; note taps are then dropped.
     */
    public CalendarCallback callback;

    public CalendarFragment() {
    }

    // 用于提供外部的回调
    public CalendarFragment(CalendarCallback callback) {
        this.callback = callback;
    }

    /**
     * Static accessors through which the tasks and listeners in this package read and write the
     * fragment's state.
     */
    public static int getCurrentYear(CalendarFragment calendar) {
        return calendar.currentYear;
    }

    public static int getCurrentMonth(CalendarFragment calendar) {
        return calendar.currentMonth;
    }

    public static int getCurrentDay(CalendarFragment calendar) {
        return calendar.currentDay;
    }

    public static int getSelectedYear(CalendarFragment calendar) {
        return calendar.selectedYear;
    }

    public static int getSelectedMonth(CalendarFragment calendar) {
        return calendar.selectedMonth;
    }

    public static int getSelectedDay(CalendarFragment calendar) {
        return calendar.selectedDay;
    }

    public static ArrayList getListItems(CalendarFragment calendar) {
        return calendar.listItems;
    }

    // 当前选中日期信息
    public static int setSelectedYear(CalendarFragment calendar, int year) {
        // Stores the value and returns it, so a caller can assign and use it in one expression.
        calendar.selectedYear = year;
        return year;
    }

    // 当前选中日期信息
    public static int setSelectedMonth(CalendarFragment calendar, int month) {
        calendar.selectedMonth = month;
        return month;
    }

    // 当前选中日期信息
    public static int setSelectedDay(CalendarFragment calendar, int day) {
        calendar.selectedDay = day;
        return day;
    }

    public static RemindAdapter getMonthAdapter(CalendarFragment calendar) {
        return calendar.monthAdapter;
    }

    public static CalendarCallback getCallback(CalendarFragment calendar) {
        return calendar.callback;
    }

    public static long getLastClickTime(CalendarFragment calendar) {
        return calendar.lastClickTime;
    }

    public static long setLastClickTime(CalendarFragment calendar, long lastClickTime) {
        calendar.lastClickTime = lastClickTime;
        return lastClickTime;
    }

    /**
     * Forwarders the load tasks use to reach the instance methods.
     */
    public static void loadRemindsFor(CalendarFragment calendar, int year, int month, int day) {
        calendar.loadReminds(year, month, day);
    }

    public static void addMonthRemindsFor(CalendarFragment calendar, int sy, int sm, int sd, int cy, int cm, ArrayList<DayInfo> remindItems) {
        calendar.addMonthReminds(sy, sm, sd, cy, cm, remindItems);
    }

    public static void addLunarRemindsFor(CalendarFragment calendar, int sy, int sm, int sd, boolean slunar, int cy, int cm, ArrayList<DayInfo> dayItems) {
        calendar.addLunarReminds(sy, sm, sd, slunar, cy, cm, dayItems);
    }

    public static Handler getUiHandler(CalendarFragment calendar) {
        return calendar.uiHandler;
    }

    public static Comparator getRemindComparator(CalendarFragment calendar) {
        return calendar.remindComparator;
    }

    /**
     * Does nothing until initViews has built the header view.
     */
    public void reloadDailyShow() {
        if (pictureSectionView != null) {
            pictureSectionView.loadDailyShow();
        }
    }

    // 某月提醒设置变化：刷新该月标记，若为当前选中月份则重新加载提醒
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMonthRemindChangedEvent(IntPair event) {
        if (monthView != null) {
            // event.first is the year and event.second the month. Marks refresh even when that
            // month is not the one selected.
            monthView.refreshMarks(event.first, event.second);
        }

        // Reminds reload only for the selected month, since only the selected day's cycle row is
        // shown.
        if (selectedMonth == event.second && selectedYear == event.first) {
            // 更新提醒数据
            loadReminds(selectedYear, selectedMonth, selectedDay);
        }
    }

    // 单个提醒变化：不可见时延后到恢复时刷新缓存
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOneRemindChangedEvent(EmptyEvent event) {
        // While not resumed the cache refresh is deferred to onResume().
        if (!resumed) {
            pendingRefresh = true;
        } else {
            refreshRemindCache();
        }
    }

}
