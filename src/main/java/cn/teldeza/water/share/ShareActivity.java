/*
 * Shows a preview of the image file named by the "url" intent extra and lets the user save it to
 * the camera album or send it to other apps. SharePreviewView reports the user's choice to
 * ShareActionHandler, which calls back through the static methods. Saving first checks the storage
 * permission; if it is missing, the code asks for it, and a granted result for request 1001
 * retries the save. Sharing starts the target with request code 109, and the activity finishes
 * when that result returns; a completed save also finishes it.
 */
package cn.teldeza.water.share;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.config.AppSettings;
import app.util.CommonUtils;
import app.core.AppPrefs;
import app.share.ui.ShareCloseListener;
import app.share.ui.ShareActionHandler;
import app.share.ui.SharePreviewView;
import app.lib.main.share.StoragePermissionListener;

import cn.teldeza.water.common.YSBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * 分享页面
 *
 */
public class ShareActivity extends YSBaseActivity {
	/* ====== 启动参数区域 ====== */
	public String imagePath;

	/* ====== 页面跳转区域 ====== */
	public final int shareRequestCode = 109;

	/* ====== 事件监听区域 ====== */
	public SharePreviewView.ShareActionListener shareListener = new ShareActionHandler(this);

	/* ====== 辅助类访问区域 ====== */
	public static String getImagePath(ShareActivity activity) {
		return activity.imagePath;
	}

	public static void saveImage(ShareActivity activity, File file) {
		activity.checkAndSaveImage(file);
	}

	public static void shareToChat(ShareActivity activity, File file, String desc) {
		activity.shareToChatUI(file, desc);
	}

	public static void shareToTimeline(ShareActivity activity, File file, String desc) {
		activity.shareToTimelineUI(file, desc);
	}

	public static void shareImage(ShareActivity activity, File file, String desc) {
		activity.shareImageUI(file, desc);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes on any result for the share request, whether the target reports success or
		// cancellation.
		if (requestCode == shareRequestCode) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra named "url" holds a local file path. It feeds the preview and the File built
		// in the permission callback.
		this.imagePath = getIntent().getStringExtra("url");
		Context context = getApplicationContext();
		SharePreviewView view = new SharePreviewView(context, this.shareListener);
		setContentView(view.getRootView());
		view.titleView.setOnClickListener(new ShareCloseListener(this));
		view.setImagePath(this.imagePath);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 1001 matches the code passed in requestStoragePermission. Only the first result is
		// checked because that request asks for a single permission.
		if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			File file = new File(this.imagePath);
			checkAndSaveImage(file);
		}
	}

	/**
	 * Returns false both when the permission is denied and when the check throws.
	 */
	public boolean hasStoragePermission() {
		try {
			int perm = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (perm != PackageManager.PERMISSION_GRANTED)
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * On API 23 and later this sends the system permission request. If storage was requested
	 * before and no rationale would be shown, it also opens a dialog pointing the user to the
	 * settings, since a permanently denied request shows nothing.
	 */
	public final void requestStoragePermission(boolean showUI) {
		try {
			if (AppSettings.sdkInt >= 23) {
				String[] perms = {
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
				requestPermissions(perms, 1001);
			}
			AppPrefs prefs = AppPrefs.getInstance(getApplicationContext());
			String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			boolean showDialog = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
			if (prefs.isWriteExternalStorageRequested() && !showDialog) {
				// 提示用户开启存储权限
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog dialog = builder.setTitle("请开启存储权限")
						.setMessage("当前软件无存储权限，无法保存到相册，请打开软件存储空间权限")
						.setPositiveButton("去打开", new StoragePermissionListener(this))
						.setNegativeButton("取消", null)
						.create();
				dialog.show();
			}
			// The flag is stored after the check. On the very first request no rationale is shown
			// either, so this ordering keeps the dialog from appearing then.
			AppPrefs.getInstance(getApplicationContext()).setWriteExternalStorageRequested(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void checkAndSaveImage(File file) {
		boolean permission = hasStoragePermission();
		if (!permission) {
			requestStoragePermission(true);
			return;
		}
		copyToAlbum(file);
	}

	public final void copyToAlbum(File file) {
		FileChannel in = null, out = null;
		String destFilename = null;
		File destFile = null;
		try {
			// The destination is the Camera folder under public DCIM. mkdir creates only that last
			// level.
			File dstDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera");
			if (!dstDir.exists()) {
				dstDir.mkdir();
			}
			long now = System.currentTimeMillis();
			// The name is the current millisecond count plus ".jpg", whatever the source format
			// is.
			destFilename = now + ".jpg";
			destFile = new File(dstDir, destFilename);
			in = new FileInputStream(file).getChannel();
			out = new FileOutputStream(destFile).getChannel();
			// Copies the whole source in one transfer of in.size() bytes, starting at position 0.
			out.transferFrom(in, 0, in.size());
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing was saved, so neither the scan nor the success toast below runs.
			destFile = null;
		} finally {
			try {
				in.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// null here means the copy threw, so there is nothing to scan.
		if (destFile == null) {
			return;
		}
		// 通知媒体库扫描该文件
		Uri uri = Uri.fromFile(destFile);
		// This broadcast asks the media scanner to index the new file so gallery apps can list it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(intent);
		Context context = getApplicationContext();
		CommonUtils.showToast(context, "保存成功");
		finish();
	}

	/**
	 * Uses a plain ACTION_SEND so the system lets the user pick the target. The file is exposed
	 * through the authority packageName + ".fileProvider". That must match a provider declared for
	 * this app and cover the file's folder, or getUriForFile throws.
	 */
	public final void shareImageUI(File file, String desc) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, desc);
		String authority = getPackageName() + ".fileProvider";
		Context context = getApplicationContext();
		Uri uri = FileProvider.getUriForFile(context, authority, file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivityForResult(intent, this.shareRequestCode);
	}

	/**
	 * Works like shareImageUI but names a fixed component in an external package. Starting it
	 * throws ActivityNotFoundException when that package is not installed.
	 */
	public final void shareToChatUI(File file, String desc) {
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, desc);
		String authority = getPackageName() + ".fileProvider";
		Context context = getApplicationContext();
		Uri uri = FileProvider.getUriForFile(context, authority, file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivityForResult(intent, this.shareRequestCode);
	}

	/**
	 * Works like shareToChatUI but targets the timeline component of the same external package.
	 */
	public final void shareToTimelineUI(File file, String desc) {
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, desc);
		String authority = getPackageName() + ".fileProvider";
		Context context = getApplicationContext();
		Uri uri = FileProvider.getUriForFile(context, authority, file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivityForResult(intent, this.shareRequestCode);
	}
}
