/*
 * Displays the personal settings screen with the nickname and avatar parsed from the user info
 * JSON in AppPrefs. initView wires one shared SettingsClickListener, shows the cached profile and
 * opens LoginActivity with requestLogin when no uid is stored. Results from the login and edit
 * screens set changed and refresh the display; an edit result also starts an AccountSession fetch.
 * finish reports RESULT_OK to its caller whenever changed is set.
 */
package cn.teldeza.water.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import app.core.AppPrefs;
import app.account.ui.AccountSession;
import app.account.ui.SettingsCallback;
import app.account.ui.SettingsClickListener;

import cn.teldeza.common.imageloader.YSNetImageView;
import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import org.json.JSONObject;

/**
 * 个人设置界面
 */
public class SettingsActivity extends YSBaseActivity {
    public final int requestLogin=1;
    public final int requestEdit=2;
    /**
     * Once true it stays true for the activity's life, so finish always returns RESULT_OK after
     * any successful login or edit.
     */
    public boolean changed=false;//界面有修改发生
    /**
     * Created lazily on the first refresh that needs a fetch, then reused.
     */
    public AccountSession infoLoader;
    //登录控件
    public RelativeLayout accountLayout;
    public YSNetImageView avatarView;
    public TextView nickView;

    public View.OnClickListener clickListener=new SettingsClickListener(this);

    public static TextView getNickView(SettingsActivity activity) {
        return activity.nickView;
    }

    public static YSNetImageView getAvatarView(SettingsActivity activity) {
        return activity.avatarView;
    }

    public static void invokeSendEmail(SettingsActivity activity) {
        activity.sendFeedbackEmail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK==resultCode) {
            if (requestLogin == requestCode) {
                changed=true;
                //刷新个人资料
                refreshUserInfo(false);
            }else if(requestEdit==requestCode){
                changed=true;
                refreshUserInfo(true);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupContentGroup((ViewGroup)findViewById(R.id.activity_root));
        initView();
    }

    public final void initView(){
        accountLayout=(RelativeLayout)findViewById(R.id.settings_account);
        avatarView=(YSNetImageView)findViewById(R.id.user_iconraw);
        nickView=(TextView)findViewById(R.id.settings_icontext);

        accountLayout.setOnClickListener(clickListener);
        avatarView.setDisplayMode(2);
        // The border width is 2 dp converted to pixels for the current display.
        avatarView.setBorder(getResources().getColor(R.color.colorBlackTrans),
                CommonUtils.dpToPx(getApplicationContext(),2));

        findViewById(R.id.settings_backlayout).setOnClickListener(clickListener);
        findViewById(R.id.option_first).setOnClickListener(clickListener);
        findViewById(R.id.option_second).setOnClickListener(clickListener);
        findViewById(R.id.option_third).setOnClickListener(clickListener);
        findViewById(R.id.settings_clearrecent).setOnClickListener(clickListener);

        // The cached profile, or the placeholder when none is stored, is shown before a possible
        // login screen opens over it.
        refreshUserInfo(false);

        //如果本地没有保留登录信息，打开登录界面
        if (TextUtils.isEmpty(AppPrefs.getInstance(getApplicationContext()).getUserUid())) {
            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivityForResult(loginIntent, requestLogin);
        }
    }

    /**
     * 发送反馈邮件
     */
    public final void sendFeedbackEmail(){
        try {
            // The address is the trimmed text of the settings_email view. ACTION_SENDTO with a
            // mailto URI targets only email apps, and when none exists startActivity throws; that
            // exception, like any other here, ends in the toast.
            String mailStr="mailto:" + ((TextView) findViewById(R.id.settings_email)).getText().toString().trim();
            Uri uri = Uri.parse(mailStr);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(intent);
        }catch (Exception e){
            CommonUtils.showToast(getApplicationContext(), "\u6ca1\u6709\u90ae\u4ef6\u5ba2\u6237\u7aef\uff0c\u65e0\u6cd5\u53d1\u9001\u90ae\u4ef6");
        }
    }

    /**
     * 刷新个人基本资料
     * @param update 是否刷新个人资料
     */
    public final void refreshUserInfo(boolean update){
        // update only matters when user info is stored, so a logged-out screen never starts a
        // fetch. A JSON parse error is caught and printed after the earlier steps have run.
        try {
            String userInfo = AppPrefs.getInstance(getApplicationContext()).getUserInfo();
            boolean exists=false;
            if(!TextUtils.isEmpty(userInfo)){
                //如果本地有登录信息保存，显示登录信息
                exists=true;
                JSONObject json=new JSONObject(userInfo);
                // Missing nick or icon keys fall back to empty strings.
                String nick=json.optString("nick","");
                String icon=json.optString("icon","");
                nickView.setText(nick);
                avatarView.loadImage(icon);
            }else{
                nickView.setText("\u70b9\u51fb\u767b\u5f55");
                avatarView.loadImage("");
            }

            if(update && exists){
                if(infoLoader==null){
                    infoLoader=new AccountSession(this,new SettingsCallback(this));
                }
                infoLoader.startUserInfoFetch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void finish() {
        // setResult must come before super.finish for the caller to receive it.
        if(changed) setResult(Activity.RESULT_OK);
        super.finish();
    }
}
