/*
 * Tests the screen that shows a screenshot file and shares or saves it. setUp writes the file
 * under AppSettings.cacheDir and open() passes its path as the url extra. The share buttons start
 * send intents through the FileProvider, and save copies the file into DCIM/Camera when storage
 * permission is granted or requests it otherwise. Native graphics mode lets the real image file
 * decode into a drawable.
 */
package cn.teldeza.water.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.config.AppSettings;
import cn.teldeza.water.R;
import testsupport.Singletons;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    /**
     * Recreated in setUp before each test.
     */
    File shot;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // Plain concatenation, so cacheDir must end with a separator.
        shot = new File(AppSettings.cacheDir + "screen.png");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // The decoded bytes become the file the activity is pointed at.
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEUlEQVR42mMwTpv5H4QZYAwAScgIxevRCIwAAAAASUVORK5CYII="));
        }
    }

    ShareActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("url", shot.getAbsolutePath());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void showsShotAndSharesItThroughFileProvider() {
        ShareActivity a = open();
        assertNotNull(((android.widget.ImageView) a.findViewById(R.id.share_image)).getDrawable());
        a.findViewById(R.id.wechat).performClick();
        // Sharing starts for a result, and the stream extra is a uri from the app's file provider.
        Intent send = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("cn.teldeza.water.fileProvider", uri.getAuthority());
        a.findViewById(R.id.qzone).performClick();
        // This button targets a fixed external component by class name.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI",
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A result with code 0 from the share finishes the screen.
        shadowOf(a).receiveResult(send, 0, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveCopiesToCameraFolderWithPermission() {
        // Permission is granted first, so only the missing-file path is tested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a shot that cannot be read is not reported as saved
        ShareActivity gone = Robolectric.buildActivity(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShareActivity.class).putExtra("url", shot.getAbsolutePath() + ".gone")).setup().get();
        gone.findViewById(R.id.save).performClick();
        // No toast and no finish for the unreadable file.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(gone.isFinishing());

        ShareActivity a = open();
        a.findViewById(R.id.save).performClick();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        // Exactly one file, the same size as the source.
        assertEquals(1, saved.length);
        assertEquals(shot.length(), saved[0].length());
        assertTrue(a.isFinishing());
    }

    @Test
    public void saveWithoutPermissionAsksThenPointsToSettings() {
        ShareActivity a = open();
        a.findViewById(R.id.save).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // The first click only requests permission and shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second click without permission shows a dialog whose positive button opens this
        // package's app-details settings.
        a.findViewById(R.id.save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.teldeza.water", settings.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1001 with a grant result of 0, which is PERMISSION_GRANTED, completes the
        // save and finishes the screen.
        a.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(a.isFinishing());
    }
}
