/*
 * Shows the about screen and fills its version item with this app's own versionName, read from
 * PackageManager.
 */
package cn.teldeza.water.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

/**
 * 关于界面
 */
public class AboutActivity extends YSBaseActivity {
    public TextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupContentGroup((ViewGroup)findViewById(R.id.activity_root));
        showVersion();
    }
    public final void showVersion(){
        versionText=(TextView)findViewById(R.id.item_version);
        PackageManager pm=getApplicationContext().getPackageManager();//得到PackageManager对象
        try {
            // Flags 0 ask only for basic package data. If the lookup throws NameNotFoundException,
            // only the stack trace is printed and the version text stays as the layout set it.
            PackageInfo packageInfo=pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionText.setText("\u7248\u672c "+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
