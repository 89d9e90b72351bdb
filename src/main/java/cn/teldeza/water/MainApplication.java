/*
 * Sets the app up once per process before any activity runs: stores the application context in a
 * static field and makes the night mode follow the system. It also fills the static AppSettings
 * values (screen width, SDK level, download cache path, version name and code, channel) that other
 * code reads, such as MainActivity's SDK check. Finally it initialises the analytics SDK on the
 * main thread and queues AnalyticsInitTask on the shared executor.
 */
package cn.teldeza.water;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;

import app.core.common.analytics.AnalyticsSdk;
import app.config.AppSettings;
import app.ui.main.AnalyticsInitTask;
import app.core.TaskExecutor;

import cn.teldeza.base.BaseApplication;

//global context
public class MainApplication extends BaseApplication {
    /**
     * Stays null until onCreate runs, so getAppContext() must not be called before the application
     * is created.
     */
    public static Context appContext;
    public MainApplication() {
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 统计SDK的appKey
     */
    public final String analyticsAppKey =  "YOUR_ANALYTICS_APP_KEY";

    /**
     * 在后台线程执行初始化任务
     */
    public final void runBackgroundInit() {
        // Runs on TaskExecutor's executor rather than the main thread; onCreate queues it only
        // after AnalyticsSdk.init.
        TaskExecutor.getInstance().executor.execute(new AnalyticsInitTask(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppSettings.screenWidth = getResources().getDisplayMetrics().widthPixels;
        AppSettings.sdkInt = Build.VERSION.SDK_INT;
        // The path always ends in a slash, so callers can append a file name directly.
        AppSettings.cacheDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            // If the package lookup throws, versionName and versionCode keep their previous values.
            AppSettings.versionName = packageInfo.versionName;
            AppSettings.versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // AppSettings.channel must be assigned before AnalyticsSdk.init, which receives it.
        AppSettings.channel = "tencent";
        AnalyticsSdk.init(getApplicationContext(), analyticsAppKey, AppSettings.channel);
        runBackgroundInit();
    }
}
