package app.lib.main.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import cn.teldeza.water.share.ShareActivity;

/**
 * "去打开" of the storage permission dialog: opens this app's details page in the system
 * settings, where the permission can be switched on.
 */
public class StoragePermissionListener implements DialogInterface.OnClickListener {

    public final ShareActivity activity;

    public StoragePermissionListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
