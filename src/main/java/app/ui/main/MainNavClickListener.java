/*
 * Routes each click by view id. The four tab ids map to switchTab indexes 0 to 3. The title and
 * image act on the calendar fragment only while currentTab is 1. Both new-note ids go to one
 * shared NewNoteClickListener. The consent buttons either record agreement and start the deferred
 * setup, or close the activity. Ids outside the switch do nothing.
 */
package app.ui.main;

import android.view.View;

import app.core.AppPrefs;

import cn.teldeza.water.MainActivity;
import cn.teldeza.water.R;

/**
 * The main screen's clicks: the four tabs, the title bar that drives the calendar tab, the
 * new-note caption and the privacy consent.
 */
public class MainNavClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final NewNoteClickListener newNoteListener;

    public MainNavClickListener(MainActivity activity) {
        this.activity = activity;
        // Built once here so that both new-note captions share it.
        newNoteListener = new NewNoteClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_1:
                activity.switchTab(0);
                break;
            case R.id.tab_2:
                activity.switchTab(1);
                break;
            case R.id.tab_3:
                activity.switchTab(2);
                break;
            case R.id.tab_4:
                activity.switchTab(3);
                break;
            case R.id.tab_title:
                // Index 1 is the tab that switchTab(1) selects, whose fragment secondFragmentRef
                // holds; on any other tab this click does nothing.
                if (activity.currentTab == 1) {
                    activity.secondFragmentRef.get().openDatePicker();
                }
                break;
            case R.id.main_activity_img:
                if (activity.currentTab == 1) {
                    activity.secondFragmentRef.get().showToday();
                }
                break;
            case R.id.fragment_notelist_newnote_sys:
            case R.id.fragment_notelist_newnote_scratch:
                newNoteListener.onClick(v);
                break;
            case R.id.accept_btn:
                // The agreement is stored first.
                AppPrefs.getInstance(activity.getApplicationContext()).setAgreement(1);
                activity.findViewById(R.id.privacy_policy_dialog).setVisibility(View.GONE);
                activity.requestPhonePermission();
                // Message 1 reaches MainHandler half a second later, which then calls initNotice.
                activity.handler.sendEmptyMessageDelayed(1, 500);
                break;
            case R.id.reject_btn:
                activity.finish();
                break;
        }
    }
}
