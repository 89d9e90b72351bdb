/*
 * Drives a four-slot keypad for a record password in two modes: mode 0 sets a new password by
 * asking for it twice, and mode 1 checks input against the stored one. PwdKeypadListener maps taps
 * to key codes for onKeyPressed, which fills the digits list, redraws the dots and acts once four
 * entries exist. A confirmed new password is posted on a background thread by PwdSaveTask, whose
 * result comes back through the handler as message 3 or 4. Errors are shown and faded out through
 * messages 1 and 2, and outcomes reach the host through PwdCallback.
 */
package app.account.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import app.core.AppPrefs;
import cn.teldeza.water.R;

import java.util.ArrayList;

public class PasswordPad {
    /**
     * Holds the first complete entry in set mode until a second entry is compared against it.
     * resetMode clears it.
     */
    public String firstInput;
    public View view;
    public TextView tipText;
    public TextView errorText;
    public TextView forgetButton;
    /**
     * One dot view per entry slot. initViews fills the array and refreshDots restyles it.
     */
    public TextView[] dots;
    public Activity activity;
    public PwdCallback callback;
    /**
     * Entries typed so far, each a single digit or "*". onKeyPressed never lets the list grow past
     * dotCount.
     */
    public ArrayList<String> digits = new ArrayList();
    public Animation showAnim;
    public Animation hideAnim;
    /**
     * Preferences source for the user id and the stored record password.
     */
    public AppPrefs pwdStore;
    /**
     * Cached user id. While it is empty, every tap on the pad shows a login prompt instead of
     * typing.
     */
    public String userUid;
    /**
     * Mode 0 sets a new password and mode 1 verifies against the stored one. resetMode turns any
     * non-zero value into 1.
     */
    public int mode = 0;
    public final int dotCount = 4;
    public final int limit = 100;
    /** Request code of the login started from the pad (LoginDialogListener). */
    public final int requestSet = 100;

    public View.OnClickListener keyListener = new PwdKeypadListener(this);
    public final int tagOne = 1;
    public final int tagTwo = 2;
    public final int tagThree = 3;
    public final int tagFour = 4;
    /**
     * Created on the thread that builds the pad. Messages 1 and 2 show and hide the error text; 3
     * and 4 report the save result.
     */
    public Handler handler = new PwdHandler(this);

    /**
     * The host is notified in three cases: onCancel when forgetButton is tapped, onSetSuccess
     * after the server accepts a new password, and onVerifySuccess when verification passes.
     */
    public interface PwdCallback {
        void onCancel();

        void onSetSuccess();

        void onVerifySuccess();
    }

    public PasswordPad(Activity activity, PwdCallback pwdCallback) {
        // The array must exist before initViews fills it.
        this.dots = new TextView[dotCount];
        this.activity = activity;
        this.callback = pwdCallback;
        initViews();
    }

    /**
     * These static accessors let the handler, listeners and save task read and set the pad's
     * fields. The setters return the value they stored.
     */
    public static Animation setShowAnim(PasswordPad pad, Animation animation) {
        pad.showAnim = animation;
        return animation;
    }

    public static String getUserUid(PasswordPad pad) {
        return pad.userUid;
    }

    public static void pressKey(PasswordPad pad, int key) {
        pad.onKeyPressed(key);
    }

    public static Activity getActivity(PasswordPad pad) {
        return pad.activity;
    }

    public static Animation setHideAnim(PasswordPad pad, Animation animation) {
        pad.hideAnim = animation;
        return animation;
    }

    public static PwdCallback getCallback(PasswordPad pad) {
        return pad.callback;
    }

    public static AppPrefs getPwdStore(PasswordPad pad) {
        return pad.pwdStore;
    }

    public static Animation getShowAnim(PasswordPad pad) {
        return pad.showAnim;
    }

    public static TextView getErrorText(PasswordPad pad) {
        return pad.errorText;
    }

    public static Animation getHideAnim(PasswordPad pad) {
        return pad.hideAnim;
    }

    /**
     * Accepts key codes 0 to 11 and ignores all others. Only a key that fills the fourth slot
     * leads on to the compare step.
     */
    public final void onKeyPressed(int key) {
        if (key >= 0 && key <= 11) {
            boolean can = true;
            // 11 deletes the last entry, 10 enters '*'
            if (key == 11) {
                int index = digits.size();
                if (index > 0) {
                    digits.remove(index - 1);
                    refreshDots();
                }
                // A delete never triggers evaluation, even when entries remain.
                can = false;
            } else if (key == 10) {
                // A key pressed with four entries already present is refused, so the list never
                // exceeds four.
                if (digits.size() < dotCount) {
                    digits.add("*");
                    refreshDots();
                } else {
                    can = false;
                }
            } else if (digits.size() < dotCount) {
                digits.add(String.valueOf(key));
                refreshDots();
            } else {
                can = false;
            }
            if (can) {
                // Evaluation runs only on the key that completes the fourth slot. For example,
                // digits 1, 2, 3 and then 4 join into "1234".
                if (digits.size() == dotCount) {
                    // The key parameter is reused as the loop index.
                    key = 0;
                    String str = "";
                    while (key < dotCount) {
                        str = str + digits.get(key);
                        key++;
                    }

                    if (mode == 0) {
                        // First complete entry in set mode: it is stored, the user is prompted to
                        // re-enter, and the code falls through to clear the slots.
                        if (TextUtils.isEmpty(firstInput)) {
                            firstInput = str;
                            setTipText("请再次输入刚设置的记录密码");
                        } else if (str.equals(firstInput)) {
                            // On a match the save runs asynchronously and the slots stay filled
                            // until the handler reports back. A failure makes resetMode clear
                            // them.
                            savePassword(str);
                            return;
                        } else {
                            // A mismatch keeps firstInput, so the next four entries are compared
                            // against the first entry again.
                            showError("两次输入的密码不一致");
                        }
                    } else {
                        String recordPwd = pwdStore.getUserRecordPwd();
                        // With no stored password, any four entries pass verification. After
                        // success the slots are left filled.
                        if (!TextUtils.isEmpty(recordPwd) && !str.equals(recordPwd)) {
                            showError("密码错误");
                        } else {
                            if (callback != null) {
                                callback.onVerifySuccess();
                            }
                            return;
                        }
                    }
                    // Reached after storing the first entry or after an error, so the user starts
                    // a fresh four-slot entry.
                    digits.clear();
                    refreshDots();
                }
            }
        }
    }

    public final void savePassword(String str) {
        // The network save runs off the UI thread. PwdThread only carries the pad reference along.
        new PwdThread(this, new PwdSaveTask(this, str)).start();
    }

    public View getView() {
        return this.view;
    }

    /**
     * Re-reads the user id, so a pad created before a user id existed can accept keys once one is
     * stored.
     */
    public void reloadUserUid() {
        this.userUid = this.pwdStore.getUserUid();
    }

    public final void initViews() {
        // Inflated without a parent, so the caller must attach the view returned by getView.
        this.view = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.view_pad, null);
        this.tipText = (TextView) this.view.findViewById(R.id.keypad_title);
        this.errorText = (TextView) this.view.findViewById(R.id.keypad_error_view);
        this.forgetButton = (TextView) this.view.findViewById(R.id.keypad_keyboard_close);
        this.dots[0] = (TextView) this.view.findViewById(R.id.keypad_pwd_1);
        this.dots[1] = (TextView) this.view.findViewById(R.id.keypad_pwd_2);
        this.dots[2] = (TextView) this.view.findViewById(R.id.keypad_pwd_3);
        this.dots[3] = (TextView) this.view.findViewById(R.id.keypad_pwd_4);
        this.view.findViewById(R.id.keypad_btn_1).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_2).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_3).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_4).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_5).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_6).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_7).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_8).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_9).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_j).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_0).setOnClickListener(this.keyListener);
        this.view.findViewById(R.id.keypad_btn_s).setOnClickListener(this.keyListener);
        // Taps on the root view also go to the key listener. With no user id they open the login
        // prompt too; otherwise its default branch ignores them.
        this.view.setOnClickListener(this.keyListener);
        this.forgetButton.setOnClickListener(this.keyListener);
        // The store is read here, so userUid reflects the login state at construction time until
        // reloadUserUid is called.
        this.pwdStore = AppPrefs.getInstance(this.activity.getApplicationContext());
        this.userUid = this.pwdStore.getUserUid();
    }

    public void setTipText(String str) {
        this.tipText.setText(str);
    }

    /**
     * Message 1 fades the error in now and message 2 starts its fade-out 1500 ms later. Repeated
     * errors queue additional pairs of messages.
     */
    public void showError(String str) {
        this.errorText.setText(str);
        this.handler.sendEmptyMessage(1);
        this.handler.sendEmptyMessageDelayed(2, 1500);
    }

    /**
     * Any non-zero argument selects verify mode. Entries and firstInput are cleared, so a
     * half-finished set sequence is discarded.
     */
    public void resetMode(int mode) {
        this.mode = mode != 0 ? 1 : 0;
        if (this.mode == 0) {
            setTipText("请输入记录密码\n当一条记录设置加密后，需要密码才能查看");
        } else {
            setTipText("请输入原记录密码验证");
        }
        // The extra button is shown only in verify mode.
        this.forgetButton.setVisibility(this.mode == 0 ? View.INVISIBLE : View.VISIBLE);
        this.digits.clear();
        this.firstInput = null;
        refreshDots();
    }

    /**
     * Marks the first size dots as checked and the rest as normal. For example, with 2 entries
     * dots 0 and 1 are checked and dots 2 and 3 are normal.
     */
    public final void refreshDots() {
        int size = this.digits.size();
        int i = -1;
        for (int i2 = 0; i2 < dotCount; i2++) {
            TextView textView = this.dots[i2];
            if (i2 < size) {
                i = R.drawable.dot_checked;
            } else {
                i = R.drawable.dot_normal;
            }
            textView.setBackgroundResource(i);
        }
    }
}
