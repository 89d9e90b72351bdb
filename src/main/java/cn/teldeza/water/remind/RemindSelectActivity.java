/*
 * Hosts an EditRemindFragment that edits a reminder string received in the "remind" extra and
 * returns it to the caller. onCreate looks for a restored fragment before showFragment either
 * shows it or adds a new one under the same tag. The confirm button goes to SelectSaveListener.
 * The dialog, settings and finish helpers are reached through static wrappers, so listener classes
 * can use them and can read or replace the remind value.
 */
package cn.teldeza.water.remind;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.calendar.DialogConfirmListener;
import app.calendar.DialogDismissListener;
import app.calendar.EditRemindFragment;
import app.calendar.SelectSaveListener;
import app.feed.adapter.NoteListFragment;

import androidx.fragment.app.FragmentTransaction;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import java.lang.ref.WeakReference;

/**
 * the activity that contains EditRemindFragment
 */
public class RemindSelectActivity extends YSBaseActivity {

	public String remind;
	/**
	 * Held weakly; the fragment manager keeps the fragment itself alive.
	 */
	public WeakReference<EditRemindFragment> fragmentRef;

	public View.OnClickListener confirmListener = new SelectSaveListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_select_bak);
		ViewGroup contentGroup = (ViewGroup) findViewById(R.id.contentGroup);
		setupContentGroup(contentGroup);
		// Stays null when the caller sends no reminder.
		remind = getIntent().getStringExtra("remind");
		// A fragment restored with the activity is shown again, not covered by a second one.
		if (savedInstanceState != null) {
			fragmentRef = new WeakReference<EditRemindFragment>((EditRemindFragment) getSupportFragmentManager()
					.findFragmentByTag(NoteListFragment.class.getSimpleName()));
		}
		showFragment();
	}

	public final void showFragment() {
		FragmentTransaction ftn = getSupportFragmentManager().beginTransaction();
		// A missing or cleared reference leads to a new fragment built from the current remind
		// value.
		if (fragmentRef != null && fragmentRef.get() != null) {
			ftn.show(fragmentRef.get());
		} else {
			fragmentRef = new WeakReference<EditRemindFragment>(new EditRemindFragment(remind));
			// This tag must match the one onCreate looks up, or a restored fragment is not found
			// and a second one is added.
			ftn.add(R.id.editRemindView, fragmentRef.get(), NoteListFragment.class.getSimpleName());
		}
		ftn.commit();

		View confirmText = findViewById(R.id.back);
		confirmText.setOnClickListener(confirmListener);
	}


	public final void openNotificationSettings() {
		// 跳转到app通知权限页面
		String pkg = getPackageName();
		// Only a failure to start the notification settings screen (for example, no activity for
		// that action) leads to the app details screen. An exception there is not caught.
		try {
			ApplicationInfo applicationInfo = getApplicationInfo();
			int uid = applicationInfo.uid;
			Intent intent = new Intent();
			intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
			intent.putExtra("android.provider.extra.CHANNEL_ID", uid);
			intent.putExtra("app_package", pkg);
			intent.putExtra("app_uid", uid);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent();
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		}
	}

	public final void finishWithRemind() {
		// 回执remind给creator
		Intent i = new Intent();
		i.putExtra("remind", remind);
		setResult(RESULT_OK, i);
		finish();
	}

	public final void showPermissionDialog() {
		// The negative button has no handler of its own and only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("请打开通知权限")
			.setMessage("当前点滴记录没有通知权限无法提醒到您，请将通知权限打开以免错过提醒。")
			.setPositiveButton("去打开", new DialogConfirmListener(this))
			.setNegativeButton("取消", null)
			.create();
		// Runs on every dismissal, whichever button closed the dialog.
		dialog.setOnDismissListener(new DialogDismissListener(this));
		dialog.show();
	}

	public static WeakReference<EditRemindFragment> getFragmentRef(RemindSelectActivity activity) {
		return activity.fragmentRef;
	}

	public static void setRemind(RemindSelectActivity activity, String remind) {
		activity.remind = remind;
	}

	public static String getRemind(RemindSelectActivity activity) {
		return activity.remind;
	}

	public static void showPermissionPrompt(RemindSelectActivity activity) {
		activity.showPermissionDialog();
	}

	public static void finishWithRemindOf(RemindSelectActivity activity) {
		activity.finishWithRemind();
	}

	public static void launchSettings(RemindSelectActivity activity) {
		activity.openNotificationSettings();
	}
}
