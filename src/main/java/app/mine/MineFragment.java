/*
 * Shows the signed-in user's nickname and avatar above a list of settings rows, and every tap goes
 * to one MineClickListener. The profile is shown first from the JSON cached in AppPrefs. After a
 * profile edit, an AccountSession fetch updates the same views through ProfileUpdateListener. When
 * no uid is stored, the login screen opens as soon as the views are set up. A successful return
 * from login or editing refreshes the display.
 */
package app.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.ui.AccountSession;
import app.core.AppPrefs;
import app.core.base.ui.BaseFragment;
import app.util.CommonUtils;

import cn.teldeza.common.imageloader.YSNetImageView;
import cn.teldeza.water.R;
import cn.teldeza.water.settings.LoginActivity;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    public View rootView = null;
    /**
     * Set after any successful login or profile edit result.
     */
    public boolean loggedInChanged = false;

    // 用户信息相关控件
    public RelativeLayout userInfoLayout;
    public YSNetImageView avatarView;
    public TextView nickNameView;

    // 读取用户信息任务
    public AccountSession infoLoader = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, null);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled login or edit leaves the display as it was.
        if (resultCode != Activity.RESULT_OK) {
            // 未成功则不处理
            return;
        }

        if (requestCode == requestLogin) {
            loggedInChanged = true;
            refreshUserInfo(false);
        } else if (requestCode == requestUserInfo) {
            loggedInChanged = true;
            // true makes refreshUserInfo fetch the profile again, not only re-read the cache.
            refreshUserInfo(true);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    /**
     * Runs from onViewCreated after rootView is set. clickListener already exists, being a field
     * made along with the fragment.
     */
    public final void initViews() {
        userInfoLayout = rootView.findViewById(R.id.relative_info);
        avatarView = rootView.findViewById(R.id.image_avatar);
        nickNameView = rootView.findViewById(R.id.text_nickname);

        userInfoLayout.setOnClickListener(clickListener);

        avatarView.setDisplayMode(2);
        // White border 2 dp wide, converted to pixels for this screen.
        avatarView.setBorder(getResources().getColor(R.color.white), CommonUtils.dpToPx(getContext(), 2.0F));

        // 注册点击响应
        rootView.findViewById(R.id.relative_password).setOnClickListener(clickListener);
        rootView.findViewById(R.id.relative_agreement).setOnClickListener(clickListener);
        rootView.findViewById(R.id.relative_privacy).setOnClickListener(clickListener);
        rootView.findViewById(R.id.relative_email).setOnClickListener(clickListener);
        rootView.findViewById(R.id.relative_about).setOnClickListener(clickListener);

        // 刷新用户信息内容
        refreshUserInfo(false);

        // 未登录时显示登录界面
        if (TextUtils.isEmpty(AppPrefs.getInstance(getContext()).getUserUid())) {
            // Uses the same uid check as MineClickListener's info row. The login prompt text is
            // already set behind it, and the result returns under requestLogin.
            Intent nextIntent = new Intent(getContext(), LoginActivity.class);
            startActivityForResult(nextIntent, requestLogin);
        }
    }

    /**
     * Fills the nickname and avatar from the cached JSON, using empty strings when nick or icon is
     * missing. With no cached info it shows the login prompt and clears the avatar. If fresh is
     * set and info exists, it also starts a server fetch. Any error, such as invalid JSON, is
     * printed and the views stop being updated.
     */
    public final void refreshUserInfo(boolean fresh) {
        try {
            String userInfo = AppPrefs.getInstance(getContext()).getUserInfo();
            boolean isLogin = !TextUtils.isEmpty(userInfo);
            if (isLogin) {
                JSONObject info = new JSONObject(userInfo);
                String nickName = info.optString("nick", "");
                String icon = info.optString("icon", "");
                nickNameView.setText(nickName);
                avatarView.loadImage(icon);
            } else {
                nickNameView.setText("点击登录");
                avatarView.loadImage("");
            }

            if (fresh && isLogin) {
                // 更新用户头像和昵称
                if (infoLoader == null) {
                    infoLoader = new AccountSession(getActivity(), new ProfileUpdateListener(this));
                }
                infoLoader.startUserInfoFetch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 触发发送邮件
    public final void sendEmail() {
        // The recipient is the trimmed text of text_email, so the layout decides the address.
        // ACTION_SENDTO with a mailto URI is answered only by mail apps, and any failure to start
        // shows the toast.
        try {
            TextView emailView = rootView.findViewById(R.id.text_email);
            Uri uri = Uri.parse("mailto:" + emailView.getText().toString().trim());
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(intent);
        } catch (Exception e) {
            CommonUtils.showToast(getContext(), "没有邮件客户端，无法发送邮件");
        }
    }


    // 点击事件
    public View.OnClickListener clickListener = new MineClickListener(this);

    // 邮件发送
    public static void triggerSendEmail(MineFragment fragment) {
        fragment.sendEmail();
    }

    // 昵称控件
    public static TextView getNickNameView(MineFragment fragment) {
        // Accessors ProfileUpdateListener uses to update the views after a fetch.
        return fragment.nickNameView;
    }

    // 头像控件
    public static YSNetImageView getAvatarView(MineFragment fragment) {
        return fragment.avatarView;
    }

    // 登录响应Id
    public final int requestLogin = 1;
    // 编辑用户信息
    public final int requestUserInfo = 2;
}
