/*
 * Runs as a started background service that wakes about once a minute to post due reminders.
 * onStartCommand posts the first msgTick. checkTime then re-posts msgTick for the next minute
 * boundary and compares today's yyyyMMdd value with the last day saved in AppPrefs to reschedule
 * reminders through ReminderManager. On each new minute it hands the current time to a
 * NoticePoster on TaskExecutor's executor. showNotification builds a high-importance notification
 * from a NoticeInfo that opens MainActivity. The handler, lastDate and lastMinute are shared state
 * across calls, and onDestroy drops any pending tick.
 */
package cn.teldeza.water.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.core.AppPrefs;
import app.core.TaskExecutor;
import app.note.reminder.NoticeHandler;
import app.note.reminder.NoticePoster;
import app.note.reminder.ReminderManager;

import cn.teldeza.water.MainActivity;
import cn.teldeza.water.R;

import java.util.Calendar;

/**
 * 精确提醒后台服务
 */
public class NoticeService extends Service {
    /**
     * Message codes for handler; msgTick is the one this class posts and removes to keep the
     * minute chain going.
     */
    public static final int msgTick=1;
    public static final int msgShowNotice=2;

    public Handler handler=new NoticeHandler(this);
    /**
     * -1 means not yet loaded; the first checkTime call fills it from AppPrefs before comparing.
     */
    public int lastDate=-1;//上次校正时间的日期
    /**
     * Holds hour*100+minute of the last minute processed; -1 can never match a real value, so the
     * first checkTime always posts.
     */
    public int lastMinute=-1;//上次校正时间的小时分钟


    public NoticeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A destroyed service keeps no tick chain; the next start command arms a new one.
        handler.removeMessages(msgTick);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Arming only when no tick is pending keeps repeated start commands from creating parallel
        // tick chains; the first tick comes after one second.
        if(!handler.hasMessages(msgTick)){
            handler.sendEmptyMessageDelayed(msgTick, 1000L);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 校正时间
     */
    public final void checkTime(){
        Calendar now= Calendar.getInstance();
        // Month is zero-based in Calendar, hence the +1; the result orders like a number, so
        // larger means a later day.
        int date=now.get(Calendar.YEAR)*10000+(1+now.get(Calendar.MONTH))*100+now.get(Calendar.DAY_OF_MONTH);
        int hour=now.get(Calendar.HOUR_OF_DAY);
        int minute=now.get(Calendar.MINUTE);
        int second=now.get(Calendar.SECOND);

        // Any pending tick is dropped before the new one is queued, so exactly one tick stays
        // pending.
        handler.removeMessages(msgTick);
        // Aligns the next tick to the start of the next minute: at second 45 the delay is
        // (60-45)*1000 = 15000 ms.
        handler.sendEmptyMessageDelayed(msgTick, (60-second)*1000);

        if(lastDate<0) lastDate= AppPrefs.getInstance(getApplicationContext()).getLastCalNextNoticeDay();
        // A later day reschedules only today's reminders, a day earlier than the saved one (clock
        // moved back) rebuilds all of them, and the same day does nothing; the new day is saved
        // before rescheduling.
        if(lastDate<date){
            //新的一天开始了，设循环日程
            AppPrefs.getInstance(getApplicationContext()).setLastCalNextNoticeDay(date);
            ReminderManager.getInstance(getApplicationContext()).scheduleToday();
            lastDate=date;
        }else if(lastDate>date){
            //出现日期倒转，重新计算日期
            AppPrefs.getInstance(getApplicationContext()).setLastCalNextNoticeDay(date);
            ReminderManager.getInstance(getApplicationContext()).scheduleAll();
            lastDate=date;
        }

        // For example, 9:05 gives 905; ticks that land twice in the same minute post only once.
        int lastMinuteValue=hour*100+minute;
        if(lastMinute!=lastMinuteValue) {
            lastMinute =lastMinuteValue;
            //每分钟一调
            postDueNotices(date, hour, minute);
        }
    }

    /**
     * 在后台线程处理当前时间
     * @param date yyyyMMdd
     */
    public final void postDueNotices(int date,int hour,int minute){
        // Posting runs on the shared executor, off the handler's thread.
        TaskExecutor.getInstance().executor.execute(new NoticePoster(this, date, hour, minute));
    }

    /**
     * 显示Notification类通知
     */
    public final void showNotification(NoticeInfo noticeInfo){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // A distinct action per call makes each Intent differ under filterEquals, so
        // PendingIntent.getActivity returns a new PendingIntent carrying this notice's jump_action
        // instead of reusing an earlier one with request code 0.
        intent.setAction("action" + System.currentTimeMillis());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jump_action","diandinote://details?id="+noticeInfo.id);
        PendingIntent pendingIntent = PendingIntent.getActivity(NoticeService.this, 0, intent, 0);

        NotificationManager notifyManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating a channel that already exists does not change
        // its importance, so repeating this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("notice","\u91cd\u8981\u63d0\u9192", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("\u7528\u4e8e\u65e5\u7a0b\u3001\u751f\u65e5\u3001\u7eaa\u5ff5\u65e5\u7b49\u63d0\u9192\uff0c\u8bf7\u4fdd\u6301\u5f00\u542f");
            notifyManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"notice");
        builder.setContentTitle(noticeInfo.title);
        builder.setContentText(noticeInfo.content);
        builder.setSmallIcon(R.drawable.ic_notify_notice);
        builder.setAutoCancel(true);
        builder.setTicker(noticeInfo.title);
        builder.setContentIntent(pendingIntent);
        builder.setColor(Color.WHITE);
        Notification n = builder.build();
        ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).notify(noticeInfo.id, n);
    }

    /**
     * Static entry points that take the service explicitly, for callers holding only a
     * NoticeService reference.
     */
    public static void invokeCheckTime(NoticeService service) {
        service.checkTime();
    }

    public static void showNotice(NoticeService service, NoticeInfo noticeInfo) {
        service.showNotification(noticeInfo);
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing NoticeService (service.new
     * NoticeInfo()).
     */
    public class NoticeInfo{
        public int id;
        public String title;
        public String content;
    }
}
