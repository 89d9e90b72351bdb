/*
 * Provides a phone-number plus verification-code login screen. bindViews attaches one shared
 * LoginClickListener and one LoginTextWatcher to the views. The static accessors let those helpers
 * and LoginHandler read and change fields such as agreed, inputReady and countdown. sendCode
 * checks the number and starts a LoginSendCodeTask on a new thread, while login starts a
 * LoginTask. Both refuse, hide the keyboard and shake the form while agreed is false.
 */
package cn.teldeza.water.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.ui.LoginClickListener;
import app.account.ui.LoginHandler;
import app.account.ui.LoginSendCodeTask;
import app.account.ui.LoginTask;
import app.account.ui.LoginTextWatcher;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import java.util.regex.Pattern;

/**
 * 登录点滴笔记
 */
public class LoginActivity extends YSBaseActivity {
    public final int stepOne =1,stepTwo =2,stepThree =3,stepFour=4,stepFive=5;
    /**
     * Consent gate read by login and sendCode; it starts false, so setAgreed(true) must happen
     * before either can proceed.
     */
    public boolean agreed=false;
    public boolean inputReady=false;
    /**
     * Any positive value makes sendCode return at once, blocking a resend.
     */
    public int countdown;//发送验证码倒计时

    public ImageView iconView;
    public EditText phoneInput;//电话号码输入框
    public EditText codeInput;//验证码输入框
    public LinearLayout formLayout;//表单布局
    public TextView sendCodeView;//发送验证码
    public TextView loginButton;//登录按钮
    public ViewGroup progressLayout;//进度遮罩

    public View.OnClickListener clickListener = new LoginClickListener(this);
    public TextWatcher textWatcher = new LoginTextWatcher(this);
    public Handler handler = new LoginHandler(this);

    public static void setAgreed(LoginActivity activity, boolean agreed) {
        activity.agreed = agreed;
    }

    public static boolean isAgreed(LoginActivity activity) {
        return activity.agreed;
    }

    public static ImageView getIconView(LoginActivity activity) {
        return activity.iconView;
    }

    public static boolean isInputReady(LoginActivity activity) {
        return activity.inputReady;
    }

    public static void setInputReady(LoginActivity activity, boolean inputReady) {
        activity.inputReady = inputReady;
    }

    public static void invokeLogin(LoginActivity activity) {
        activity.login();
    }

    public static void invokeSendCode(LoginActivity activity) {
        activity.sendCode();
    }

    public static ViewGroup getProgressLayout(LoginActivity activity) {
        return activity.progressLayout;
    }

    public static void setCountdown(LoginActivity activity, int countdown) {
        activity.countdown = countdown;
    }

    public static int getCountdown(LoginActivity activity) {
        return activity.countdown;
    }

    /**
     * Post-decrement: with countdown 60 it returns 60 and leaves 59.
     */
    public static int decrementCountdown(LoginActivity activity) {
        return activity.countdown--;
    }

    public static TextView getSendCodeView(LoginActivity activity) {
        return activity.sendCodeView;
    }

    public static EditText getCodeInput(LoginActivity activity) {
        return activity.codeInput;
    }

    public static EditText getPhoneInput(LoginActivity activity) {
        return activity.phoneInput;
    }

    public static TextView getLoginButton(LoginActivity activity) {
        return activity.loginButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupContentGroup((ViewGroup)findViewById(R.id.activity_root));
        bindViews();
    }

    /**
     * Must run after setContentView. One listener serves the send-code view, login button, form
     * layout and both agreement links, so it must tell them apart by view.
     */
    public final void bindViews(){
        phoneInput=(EditText)findViewById(R.id.login_phone);
        codeInput=(EditText)findViewById(R.id.login_code);
        sendCodeView=(TextView)findViewById(R.id.login_sendcode);
        loginButton=(TextView)findViewById(R.id.login_switch);
        iconView=(ImageView)findViewById(R.id.login_icon);
        progressLayout=(ViewGroup)findViewById(R.id.activity_login_main);
        sendCodeView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);

        // shakeForm animates formLayout, so this must be bound before any login or sendCode call.
        formLayout= (LinearLayout) findViewById(R.id.login_formlayout);
        formLayout.setOnClickListener(clickListener);

        findViewById(R.id.userAgreement).setOnClickListener(clickListener);
        findViewById(R.id.userPrivacy).setOnClickListener(clickListener);

        phoneInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(){
        InputMethodManager imm = ( InputMethodManager ) getSystemService( Context.INPUT_METHOD_SERVICE );
        // peekDecorView returns null when the window has no decor view yet, in which case there is
        // nothing to hide.
        View v=getWindow().peekDecorView();
        if(null!=v){
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 登录
     */
    public final void login(){
        String code;
        String phone=phoneInput.getText().toString().trim();
        // Empty phone or code input returns silently, with no error shown.
        if(TextUtils.isEmpty(phone)){
            return;
        }

        code=codeInput.getText().toString().trim();
        if(TextUtils.isEmpty(code)){
            return;
        }

        // Without consent the form shakes instead of starting a LoginTask.
        if(!agreed){
            hideKeyboard();
            shakeForm();
            return;
        }

        //尝试登录
        LoginTask task=new LoginTask(this, phone, code);
        task.start();
    }

    /**
     * 发送验证码
     */
    public final void sendCode(){
        if(countdown>0) return;

        String phone=phoneInput.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            return;
        }

        // Only the last 11 characters are kept, so an input with a two-character prefix before the
        // number is cut down to the number itself.
        if(phone.length()>11){
            phone=phone.substring(phone.length()-11);
        }

        // The number must be exactly 11 characters: a leading 1, a second and third digit drawn
        // from the listed groups, then eight digits.
        String phoneRegex="^[1](([3][0-9])|([4][5-9])|([5][0-3,5-9])|([6][5,6])|([7][0-8])|([8][0-9])|([9][1,8,9]))[0-9]{8}$";
        // The format is checked before the mode check, so a bad number shows the error even
        // without consent.
        if(!Pattern.matches(phoneRegex,phone)){
            phoneInput.setError("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
            return;
        }

        if(!agreed){
            hideKeyboard();
            shakeForm();
            return;
        }

        //发送验证码
        new Thread(new LoginSendCodeTask(this, phone)).start();
    }

    /**
     * 表单抖动一次
     */
    public final void shakeForm(){
        // Moves 10 px along x; with 10 cycles over 800 ms each back-and-forth takes about 80 ms,
        // and the form returns to rest when the animation ends.
        Animation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setDuration(800);//设置动画持续时间
        animation.setInterpolator(new CycleInterpolator(10));//使用CycleInterpolator类实现周期性的动画
        formLayout.startAnimation(animation);//开始动画
    }
}
