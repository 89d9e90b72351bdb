/*
 * Turns reminder settings and dates into Chinese display text: advance and delay labels, star-sign
 * names and repeat descriptions. It also opens screens from a deep link or a festival name. All
 * methods are static and share no state. Repeat text uses LunarCalendar to convert lunar dates to
 * solar and to look up the weekday, lunar month and lunar day names. Festival pages open through
 * ApiUrls.festivalUrl with the name appended.
 */
package app.notes.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import app.calendar.sanfu.LunarCalendar;

import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.settings.WebViewActivity;

import java.util.Calendar;

public class NoteTextFormatter {

    /** 根据提前分钟数返回对应提醒文案 */
    public static String getAdvanceText(int advanceMinutes) {
        // Only 60, 1440, 2880, 4320 and 0 minutes get fixed labels. Any other value, negative ones
        // included, falls through to a plain minute count, e.g. 90 gives 提前90分钟.
        if (advanceMinutes == 60) return "提前1小时";
        else if (advanceMinutes == 24 * 60) return "提前1天";
        else if (advanceMinutes == 24 * 60 * 2) return "提前2天";
        else if (advanceMinutes == 24 * 60 * 3) return "提前3天";
        else if (advanceMinutes == 0) return "准点";
        else return "提前" + advanceMinutes + "分钟";
    }

    /** 根据推迟分钟数返回对应提醒文案 */
    public static String getAfterText(int after) {
        // Uses the same thresholds as getAdvanceText, but 1440 reads as tomorrow instead of one
        // day; e.g. 30 gives 30分钟后.
        if (after == 60) return "1小时后";
        else if (after == 24 * 60) return "明天";
        else if (after == 24 * 60 * 2) return "2天后";
        else if (after == 24 * 60 * 3) return "3天后";
        else if (after == 0) return "准点";
        else return after + "分钟后";
    }

    /** 根据月和日返回对应星座名称 */
    public static String getZodiacSign(int month, int day) {
        // Each month splits at one cutoff day: earlier days belong to the earlier sign, and the
        // cutoff day and later to the next, e.g. (3, 21) gives 白羊座. A month outside 1 to 12
        // returns the empty string, and the day is never range-checked.
        String sign = "";

        switch (month) {
            case 1:
                if (day < 20) sign = "摩羯座";
                else sign = "水瓶座";
                break;

            case 2:
                if (day < 19) sign = "水瓶座";
                else sign = "双鱼座";
                break;

            case 3:
                if (day < 21) sign = "双鱼座";
                else sign = "白羊座";
                break;

            case 4:
                if (day < 20) sign = "白羊座";
                else sign = "金牛座";
                break;

            case 5:
                if (day < 21) sign = "金牛座";
                else sign = "双子座";
                break;

            case 6:
                if (day < 22) sign = "双子座";
                else sign = "巨蟹座";
                break;

            case 7:
                if (day < 23) sign = "巨蟹座";
                else sign = "狮子座";
                break;

            case 8:
                if (day < 23) sign = "狮子座";
                else sign = "处女座";
                break;

            case 9:
                if (day < 23) sign = "处女座";
                else sign = "天秤座";
                break;

            case 10:
                if (day < 24) sign = "天秤座";
                else sign = "天蝎座";
                break;

            case 11:
                if (day < 23) sign = "天蝎座";
                else sign = "射手座";
                break;

            case 12:
                if (day < 22) sign = "射手座";
                else sign = "摩羯座";
                break;
        }

        return sign;
    }

    /** 根据重复类型及日期信息返回重复描述文案 */
    public static String getRepeatText(int repeatType, int year, int month, int day, boolean isLunar) {
        String repeatText = "";
        // Any repeatType other than 2, 3 or 4 falls through to the one-time text at the end.
        if (repeatType == 2) {// 重复类型：每周
            if (isLunar) {
                // 农历日期需先换算，再计算星期
                long[] today = LunarCalendar.getInstance().lunarToSolar(year, month, day, false);
                // The first three entries of the returned array are taken as the solar year, month
                // and day and replace the parameters.
                year = (int) today[0];
                month = (int) today[1];
                day = (int) today[2];
            }

            Calendar repeatCalendar = Calendar.getInstance();
            // Calendar months are zero-based, hence month - 1. The time of day stays at the
            // current time, which does not change DAY_OF_WEEK.
            repeatCalendar.set(year, month - 1, day);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekIndex is 0 to 6 and
            // weekdayNames is read Sunday first; a Monday gives index 1.
            int weekIndex = repeatCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            repeatText = "每周（";
            repeatText += LunarCalendar.weekdayNames[weekIndex];
            repeatText += ")";
        } else if (repeatType == 3) {// 重复类型：每月
            if (isLunar) {
                repeatText = "每月（";
                // lunarDayNames is indexed from 0, so day must be at least 1; lunar day 1 reads
                // entry 0.
                repeatText += LunarCalendar.lunarDayNames[day - 1];
                repeatText += ")";
            } else {
                repeatText = "每月（";
                // Days below 10 get a leading zero, e.g. day 5 gives 每月（05日).
                repeatText += day < 10 ? "0" : "";
                repeatText += day + "日)";
            }
        } else if (repeatType == 4) {// 重复类型：每年
            if (isLunar) {
                repeatText = "每年（";
                // Lunar month and day names are joined with no separator, each looked up at value
                // minus one.
                repeatText += LunarCalendar.lunarMonthNames[month - 1];
                repeatText += LunarCalendar.lunarDayNames[day - 1];
                repeatText += ")";
            } else {
                repeatText = "每年（";
                // Month and day are both zero-padded, e.g. March 8 gives 每年（03月08日).
                repeatText += month < 10 ? "0" : "";
                repeatText += month + "月";
                repeatText += day < 10 ? "0" : "";
                repeatText += day + "日)";
            }
        } else {// 重复类型：单次提醒
            repeatText = "单次提醒";
        }
        return repeatText;
    }

    /**
     * Reports whether notifications are turned on for this app, as NotificationManagerCompat
     * reports it.
     */
    public static boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        return notificationManager.areNotificationsEnabled();
    }

    /** 解析 diandinote:// 深度链接中的笔记ID */
    public static void openDeepLink(Activity activity, String uri) {
        if (TextUtils.isEmpty(uri)) return;
        try {
            if (uri.startsWith("diandinote://details?")) {
                Uri u = Uri.parse(uri);
                String idParam = u.getQueryParameter("id");
                if (TextUtils.isEmpty(idParam)) return;
                // A non-numeric id throws NumberFormatException, which the catch below logs and
                // swallows, so no screen opens.
                long id = Long.valueOf(idParam);
                Intent intent = new Intent(activity.getApplicationContext(), NoteDetailsActivity.class);
                intent.putExtra("noteId", id);
                // Request code 1 lets the calling activity recognise this result in
                // onActivityResult.
                activity.startActivityForResult(intent, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 打开节日详情页面（若无名称则不跳转） */
    public static void openFestivalPage(Context context, String name) {
        if (TextUtils.isEmpty(name)) return;// 若无名称，不执行跳转操作

        Intent intent = new Intent(context, WebViewActivity.class);
        if (name.endsWith("小年")) {// 以“小年”结尾的名称统一按“小年”跳转
            name = "小年";
        } else if (name.contains("伏第")) {// 含“伏第”的名称统一按“署伏”跳转
            name = "署伏";
        } else if (name.contains("九第")) {// 含“九第”的名称统一按“数九”跳转
            name = "数九";
        }
        // festivalUrl ends in name=, so the possibly replaced name becomes the parameter value as
        // is; a name containing 九第 opens the page with name=数九.
        intent.putExtra("url", ApiUrls.festivalUrl + name);
        context.startActivity(intent);
    }
}
