package cn.teldeza.water.common;

import android.os.Bundle;

import app.config.Settings2;
import cn.teldeza.base.activity.BaseActivity;
import cn.teldeza.water.R;

public class YSBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero means the colour has not been stored yet, so only the first activity created sets
        // it.
        if (Settings2.sessionState == 0) {
            Settings2.sessionState = getResources().getColor (R.color.bg_item_color2);
        }
    }
}
