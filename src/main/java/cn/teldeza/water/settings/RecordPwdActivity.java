/*
 * Sets or changes the record password through a PasswordPad. initView picks mode 0 when no
 * password is stored and mode 1 otherwise, and sets the title to match. onActivityResult repeats
 * that choice after the pad's set request returns, or switches to mode 0 after a successful
 * verify. With the forget_pwd extra, initView calls the callback's onCancel at once, and a failed
 * verify then closes the screen.
 */
package cn.teldeza.water.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.core.AppPrefs;
import app.account.ui.PasswordPad;
import app.account.ui.RecordPwdCallback;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

/**
 * 记录密码设置或者修改界面
 */
public class RecordPwdActivity extends YSBaseActivity {
    /**
     * Must differ from passwordPad.requestSet; if the two were equal the verify branch would
     * always win.
     */
    public final int requestVerify=1;

    public boolean forgetPwd=false;
    public PasswordPad passwordPad;

    /**
     * Created at field initialisation, so it already exists when initView hands it to the
     * PasswordPad.
     */
    public PasswordPad.PwdCallback callback=new RecordPwdCallback(this);

    public static PasswordPad getPwdView(RecordPwdActivity activity) {
        return activity.passwordPad;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK){
            //如果是点击忘记密码，则验证旧密码成功之后，再设置新密码
            if(requestCode==requestVerify){
                passwordPad.resetMode(0);
                passwordPad.setTipText("\u8bf7\u8f93\u5165\u65b0\u7684\u8bb0\u5f55\u5bc6\u7801");
            }else if(requestCode==passwordPad.requestSet){
                if(TextUtils.isEmpty(AppPrefs.getInstance(getApplicationContext()).getUserRecordPwd())){
                    passwordPad.resetMode(0);
                    setTitle("\u8bbe\u7f6e\u5bc6\u7801");
                }else{
                    passwordPad.resetMode(1);
                    setTitle("\u4fee\u6539\u5bc6\u7801");
                }
            }
        }else{
            //如果是点击忘记密码按钮，但验证旧密码没有验证通过，就关闭界面
            if(requestCode==requestVerify && forgetPwd){
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordpwd);
        setupContentGroup((ViewGroup)findViewById(R.id.activity_root));

        // Read before initView, which calls onCancel when this flag is set.
        forgetPwd=getIntent().getBooleanExtra("forget_pwd",false);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // passwordPad is created in onCreate, which always runs before onResume, so it is non-null
        // here. The stored uid is re-read on every resume.
        passwordPad.reloadUserUid();
    }

    public final void initView(){
        // The pad must exist before its view is attached and before resetMode is called.
        passwordPad=new PasswordPad(this,callback);
        RelativeLayout gridparent=(RelativeLayout)findViewById(R.id.activity_recordpwd_grid);
        gridparent.addView(passwordPad.getView());

        //尝试加载密码
        String storedPwd=AppPrefs.getInstance(getApplicationContext()).getUserRecordPwd();
        if(TextUtils.isEmpty(storedPwd)){
            passwordPad.resetMode(0);
            setTitle("\u8bbe\u7f6e\u5bc6\u7801");
        }else{
            passwordPad.resetMode(1);
            setTitle("\u4fee\u6539\u5bc6\u7801");
        }

        //如果是忘记旧密码
        if(forgetPwd) callback.onCancel();
    }
}
