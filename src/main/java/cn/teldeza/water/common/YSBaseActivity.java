/*
 * Base activity that, on creation, fills the shared AppSettings.defaultTextColor from a color
 * resource, but only while it still holds 0, so an existing value stays.
 */
package cn.teldeza.water.common;

import android.os.Bundle;

import app.config.AppSettings;
import cn.teldeza.base.activity.BaseActivity;
import cn.teldeza.water.R;

public class YSBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppSettings.defaultTextColor == 0) {
            AppSettings.defaultTextColor = getResources().getColor (R.color.bg_item_color2);
        }
    }
}
