/*
 * Stores the app's small settings in one private SharedPreferences file and wraps each key in a
 * typed getter or setter. Each setter writes through the one editor made in the constructor and
 * commits synchronously, so the value is on disk when the setter returns. Getters return fixed
 * defaults when a key is absent. The holiday days fall back to a string resource, and the device
 * id is worked out on first use and then cached under its key. getInstance hands out one shared
 * object built from the first Context it receives.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.teldeza.water.R;

public class AppPrefs {

    /**
     * Created lazily on the first getInstance call; later calls ignore their Context argument.
     */
    private static AppPrefs instance;

    private Context context;
    private SharedPreferences preferences;
    /**
     * Shared by every setter; each put is followed at once by commit, so no staged change waits
     * for a later call.
     */
    private SharedPreferences.Editor editor;

    private final String prefsName = "YsValues";
    private final String imeiKey = "imei";
    private final String agreementKey = "agreement";
    private final String userUidKey = "user_uid";
    private final String userIconKey = "user_icon";
    private final String userInfoKey = "user_info";
    private final String userRecordPwdKey = "user_record_pwd";
    private final String folderSynTsKey = "folder_syn_ts";
    private final String recordSynTsKey = "record_syn_ts";

    /**
     * Remember whether a permission prompt was already requested; both read false until a setter
     * stores true.
     */
    private final String readPhoneStatePermissionKey = "read_phone_state_permission_requested";
    private final String writeExternalStorageKey = "write_external_storage_requested";

    private final String holidayTimeKey = "holiday_time";
    private final String holidayDaysKey = "holiday_days";
    /**
     * 上次计算的下次提醒日
     */
    private final String lastCalNextNoticeDayKey = "last_cal_next_notice_day";
    private final String tfplanDailyShowKey = "tfplan_daily_show";

    /**
     * Public, so extra instances can be built; each opens the same named file and gets its own
     * editor.
     */
    public AppPrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static AppPrefs getInstance(Context context) {
        if (instance == null){
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public int getAgreement() {
        return preferences.getInt(agreementKey, 0);
    }

    public void setAgreement(int agreement) {
        editor.putInt(agreementKey, agreement);
        editor.commit();
    }

    public void setFolderSynTs(long ts) {
        editor.putLong(folderSynTsKey, ts);
        editor.commit();
    }

    public void setHolidayDays(String days) {
        editor.putString(holidayDaysKey, days);
        editor.commit();
    }

    public void setReadPhoneStatePermissionRequested(boolean requested) {
        editor.putBoolean(readPhoneStatePermissionKey, requested);
        editor.commit();
    }

    public long getFolderSynTs() {
        return preferences.getLong(folderSynTsKey, 0);
    }

    public void setLastCalNextNoticeDay(int day) {
        editor.putInt(lastCalNextNoticeDayKey, day);
        editor.commit();
    }

    public void setHolidayTime(long holidayTime) {
        editor.putLong(holidayTimeKey, holidayTime);
        editor.commit();
    }

    public void setTfplanDailyShow(String val) {
        editor.putString(tfplanDailyShowKey, val);
        editor.commit();
    }

    public void setWriteExternalStorageRequested(boolean requested) {
        editor.putBoolean(writeExternalStorageKey, requested);
        editor.commit();
    }

    /**
     * A missing value and a stored empty string both fall back to the default_holiday_days
     * resource, so saving "" restores the default.
     */
    public String getHolidayDays() {
        String ret = preferences.getString(holidayDaysKey, null);
        if (TextUtils.isEmpty(ret)) {

            ret = context.getResources().getString(R.string.default_holiday_days);
        }
        return ret;
    }

    public void setRecordSynTs(long ts) {
        editor.putLong(recordSynTsKey, ts);
        editor.commit();
    }

    public void setUserIcon(String val) {
        editor.putString(userIconKey, val);
        editor.commit();
    }

    public long getHolidayTime() {
        // The default is 1, not 0 as for the sync timestamps, so a value that was never set reads
        // back as 1.
        return preferences.getLong(holidayTimeKey, 1);
    }

    public void setUserInfo(String val) {
        editor.putString(userInfoKey, val);
        editor.commit();
    }

    /**
     * Returns the stored id if there is one. Otherwise it derives an id and caches it only when it
     * is non-empty, so a failed lookup is tried again on the next call.
     */
    public String getImei() {
        String ret = preferences.getString(imeiKey, "");
        try {
            if(TextUtils.isEmpty(ret)) {
                String imei = null;
                int sdkVersion = Build.VERSION.SDK_INT;
                // From Android 10 (Q) upward, the secure ANDROID_ID is used instead of a telephony
                // id.
                if (sdkVersion >= Build.VERSION_CODES.Q) {
                    imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // On API 23 or higher without READ_PHONE_STATE, this returns an empty string
                    // at once and caches nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return "";
                    }
                    if (telephonyManager != null) {
                        // getImei needs API 26; older versions use getDeviceId.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            imei = telephonyManager.getImei();
                        } else {
                            imei = telephonyManager.getDeviceId();
                        }
                    } else {
                        // With no telephony service, this falls back to ANDROID_ID as on newer
                        // versions.
                        imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }

                if (imei == null) {
                    imei = "";
                }

                if (!imei.equals("")) {
                    editor.putString(imeiKey, imei);
                    editor.commit();
                }
                ret = imei;
            }
        } catch (Exception ex) {
            // On any exception ret still holds the stored value, which is empty on this path, so
            // the caller gets an empty string.
            ex.printStackTrace();
        }

        return ret;
    }

    public void setUserRecordPwd(String val) {
        editor.putString(userRecordPwdKey, val);
        editor.commit();
    }

    public void setUserUid(String uid) {
        editor.putString(userUidKey, uid);
        editor.commit();
    }

    public boolean isReadPhoneStatePermissionRequested() {
        return preferences.getBoolean(readPhoneStatePermissionKey, false);
    }

    public boolean isWriteExternalStorageRequested() {
        return preferences.getBoolean(writeExternalStorageKey, false);
    }

    public int getLastCalNextNoticeDay() {
        return preferences.getInt(lastCalNextNoticeDayKey, 0);
    }

    public long getRecordSynTs() {
        return preferences.getLong(recordSynTsKey, 0);
    }

    public String getTfplanDailyShow() {
        return preferences.getString(tfplanDailyShowKey, "");
    }

    public String getUserInfo() {
        return preferences.getString(userInfoKey, "");
    }

    public String getUserRecordPwd() {
        return preferences.getString(userRecordPwdKey, "");
    }

    public String getUserUid() {
        return preferences.getString(userUidKey, "");
    }
}
