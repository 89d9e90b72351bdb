/*
 * Screen that asks for the SMS verification code sent to the phone number bound to the stored user
 * account. initViews attaches shared click-listener and text-watcher objects to the code field and
 * the two buttons. Those objects, the Handler and the background tasks all receive this activity
 * and read or change its fields through the static accessors. Sending a code and verifying one
 * each run on a separate thread, and the Handler with its msg constants gives a route back to this
 * screen. The view fields stay null until onCreate has run initViews.
 */
package cn.teldeza.water.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppPrefs;
import app.account.ui.VerifyPhoneClickListener;
import app.account.ui.VerifyPhoneTextWatcher;
import app.account.ui.SendVerifyCodeTask;
import app.account.ui.VerifyCodeTask;
import app.account.ui.VerifyPhoneHandler;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机验证界面
 *
 */
public class VerifyPhoneActivity extends YSBaseActivity {

	/* ====== 布局参数区域 ====== */
	public TextView hintText;
	public EditText codeEditText;
	public TextView getCodeButton;
	public TextView submitButton;
	public ViewGroup container;

	/**
	 * countdown is the seconds left before another code can be sent. codeEntered is true while the
	 * code field holds text.
	 */
	public int countdown;
	public boolean codeEntered = false;

	/* ====== 事件监听区域 ====== */
	public View.OnClickListener clickListener = new VerifyPhoneClickListener(this);
	public TextWatcher textWatcher = new VerifyPhoneTextWatcher(this);

	/* ====== Handler交互区域 ====== */
	public final int msgProgress = 1;
	public final int msgFailed = 2;
	public final int msgCodeSent = 3;
	public final int msgTick = 4;
	public final int msgVerified = 5;
	public Handler handler = new VerifyPhoneHandler(this);

	/* ====== 辅助类访问区域 ====== */
	public static int setCountdown(VerifyPhoneActivity activity, int countdown) {
		activity.countdown = countdown;
		return countdown;
	}

	public static void runSendCodeTask(VerifyPhoneActivity activity) {
		activity.startSendCodeTask();
	}

	public static boolean setCodeEntered(VerifyPhoneActivity activity, boolean codeEntered) {
		activity.codeEntered = codeEntered;
		return codeEntered;
	}

	public static boolean isCodeEntered(VerifyPhoneActivity activity) {
		return activity.codeEntered;
	}

	public static void runVerify(VerifyPhoneActivity activity) {
		activity.checkAndVerify();
	}

	public static EditText getCodeEditText(VerifyPhoneActivity activity) {
		return activity.codeEditText;
	}

	public static TextView getSubmitButton(VerifyPhoneActivity activity) {
		return activity.submitButton;
	}

	public static int getCountdown(VerifyPhoneActivity activity) {
		return activity.countdown;
	}

	// 返回递减前的值
	public static int decrementCountdown(VerifyPhoneActivity activity) {
		// This is a post-decrement. With countdown at 60 it returns 60 and leaves 59, so a caller
		// sees the value from before the tick.
		return activity.countdown--;
	}

	public static ViewGroup getContainer(VerifyPhoneActivity activity) {
		return activity.container;
	}

	public static TextView getGetCodeButton(VerifyPhoneActivity activity) {
		return activity.getCodeButton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_phone_activity);
		setupContentGroup((ViewGroup) findViewById(R.id.group_content));
		initViews();
	}

	/**
	 * The code field is the view with id phone. Listeners are attached only after every lookup, so
	 * no callback can see a null view field.
	 */
	public final void initViews() {
		this.hintText = (TextView) findViewById(R.id.hint);
		this.codeEditText = (EditText) findViewById(R.id.phone);
		this.getCodeButton = (TextView) findViewById(R.id.get_code);
		this.submitButton = (TextView) findViewById(R.id.submit);
		this.container = (ViewGroup) findViewById(R.id.container);
		this.getCodeButton.setOnClickListener(clickListener);
		this.submitButton.setOnClickListener(clickListener);
		this.codeEditText.addTextChangedListener(textWatcher);
		updateTip();
	}

	/**
	 * Builds the hint from the stored user-info JSON, using the nick of the first bind entry whose
	 * type is "phone". If the stored string is empty, the hint keeps its layout text. If there is
	 * no phone entry, nick stays empty and the sentence is shown without a number. A parse error
	 * is printed and the hint is left unchanged.
	 */
	public final void updateTip() {
		try {
			String uinfo = AppPrefs.getInstance(getApplicationContext()).getUserInfo();
			if (TextUtils.isEmpty(uinfo))
				return;
			JSONObject body = new JSONObject(uinfo);
			JSONArray bind = body.optJSONArray("bind");
			// A missing or non-array bind gives a count of 0, so the loop is skipped.
			int count = bind != null ? bind.length() : 0;
			String nick = "";
			for (int a = 0; a < count; a++) {
				JSONObject item = bind.getJSONObject(a);
				String type = item.optString("type", "");
				if (!type.equals("phone")) {
					continue;
				}
				nick = item.optString("nick", "");
				break;
			}
			String s = "将验证" + nick + "，请确保该号码可以接收短信";
			this.hintText.setText(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// peekDecorView returns null before the window has a decor view, and then no keyboard is
		// hidden.
		View currentFocus = getWindow().peekDecorView();
		if (currentFocus != null)
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
	}

	public final void startSendCodeTask() {
		// Each call starts a separate plain thread running SendVerifyCodeTask with this activity.
		new Thread(new SendVerifyCodeTask(this)).start();
	}

	/**
	 * Trims the typed code and returns at once if it is empty. For example, "  " becomes "" and no
	 * request is made. Otherwise it hides the keyboard and starts VerifyCodeTask, itself a Thread,
	 * with the trimmed code.
	 */
	public final void checkAndVerify() {
		String code = this.codeEditText.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			return;
		}
		hideKeyboard();

		Thread task = new VerifyCodeTask(this, code);
		task.start();
	}
}
