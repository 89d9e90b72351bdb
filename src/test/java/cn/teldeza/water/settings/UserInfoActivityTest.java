/*
 * Tests the profile screen for an account logged in during setUp. It covers editing nick and sex,
 * replacing the avatar through the picker and crop steps, logging out, deleting the account, and
 * the failure toasts when replies cannot be read. Edits are confirmed through the newest
 * AlertDialog and checked against the server's user info once the success toast appears. Only the
 * logout test registers the test class on EventBus to collect SynResult events; tearDown
 * unregisters it after every test.
 */
package cn.teldeza.water.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppPrefs;
import app.folder.model.SynResult;
import app.image.PicPathInfo;
import app.notebook.db.NoteStore;
import app.notes.util.ApiUrls;
import cn.teldeza.water.R;
import cn.teldeza.water.selectpic.SelectPicsActivity;
import testsupport.AccountStub;
import testsupport.Singletons;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    UserInfoActivity activity;
    String phone;
    JSONObject account;
    /**
     * Filled by onEvent; only the logout test registers for it and reads it.
     */
    final ArrayList<SynResult> events = new ArrayList<>();

    /**
     * With the default thread mode, EventBus calls this on the thread that posts the event.
     */
    @Subscribe
    public void onEvent(SynResult result) {
        events.add(result);
    }

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        phone = AccountStub.newPhone();
        account = AccountStub.login(RuntimeEnvironment.getApplication(), phone);
        activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs after every test, including the tests that never registered.
        EventBus.getDefault().unregister(this);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the newest dialog and drains the looper; two calls in a row
     * confirm a dialog and then the dialog it opened.
     */
    void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resetting the toast record after the wait makes the next call wait for a fresh success toast
     * rather than this one.
     */
    JSONObject serverAccount() throws Exception {
        Wait.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        return AccountStub.post(ApiUrls.userInfoUrl).getJSONObject("body");
    }

    @Test
    public void showsAndEditsNickAndSex() throws Exception {
        assertEquals(account.getString("nick"), text(R.id.userinfo_nick));
        assertEquals(phone, text(R.id.userinfo_phone));

        click(R.id.option_first);
        // The nick dialog opens prefilled with the current nick.
        assertEquals(account.getString("nick"), activity.nickInput.getText().toString());
        activity.nickInput.setText("小雨");
        confirm();
        assertEquals("小雨", text(R.id.userinfo_nick));
        assertEquals("小雨", serverAccount().getString("nick"));

        click(R.id.option_second);
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("menu");
        ((ViewGroup) menu.getView()).getChildAt(1).performClick();
        assertEquals("男", text(R.id.userinfo_sex));
        assertEquals(1, serverAccount().getInt("sex"));
        activity.finish();
        // Any saved edit makes the screen finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void changesAvatarThroughPickerAndCrop() throws Exception {
        click(R.id.userinfo_backlayout);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPicsActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is limited to one picture.
        assertEquals(1, pick.intent.getIntExtra("selectNums", 0));
        PicPathInfo picked = new PicPathInfo();
        picked.path = write(new File(Environment.getExternalStorageDirectory(), "DCIM/face.jpg"));
        ArrayList<String> pictures = new ArrayList<>();
        // The picker's result carries the PicPathInfo string form under the pictures extra.
        pictures.add(picked.toString());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pictures", pictures));

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // Crop receives a content uri; the test then writes an image to the output path before
        // returning OK.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("content", crop.intent.getData().getScheme());
        write(new File(crop.intent.<Uri>getParcelableExtra("output").getPath()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The upload counts as done when the server's icon path contains /files/.
        assertTrue(serverAccount().getString("icon").contains("/files/"));
    }

    /**
     * Creates the parent folders, writes a 40 by 40 JPEG of a new RGB image and returns the file's
     * path.
     */
    static String write(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    @Test
    public void logoutClearsSyncedRowsAndAccount() throws Exception {
        NoteStore store = NoteStore.getInstance(activity);
        // A local note titled local, which logout must keep.
        store.saveNote(-1, 0, "local", "local", null, null, 1L);
        AppPrefs prefs = AppPrefs.getInstance(activity);
        // Non-default sync timestamp and PIN, so the logout reset can be seen.
        prefs.setRecordSynTs(5L);
        prefs.setUserRecordPwd("1234");
        EventBus.getDefault().register(this);
        click(R.id.userinfo_logout);
        confirm();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The concatenation is empty only if uid, user info and PIN are all empty.
        assertEquals("", prefs.getUserUid() + prefs.getUserInfo() + prefs.getUserRecordPwd());
        assertEquals(0L, prefs.getRecordSynTs());
        try (Cursor c = store.getDatabase().rawQuery("select title from notebook", null)) {
            // Exactly one note remains, the local one, while no folder with a sid is left.
            assertTrue(c.getCount() == 1 && c.moveToFirst() && "local".equals(c.getString(0)));
        }
        try (Cursor c = store.getDatabase().rawQuery("select sid from folder where sid is not null", null)) {
            assertEquals(0, c.getCount());
        }
        // Logout posts exactly one SynResult, and both its folder and note counts are positive.
        assertEquals(1, events.size());
        assertTrue(events.get(0).foldersSynced > 0 && events.get(0).notesSynced > 0);
    }

    @Test
    public void unreadableRepliesAreReported() throws Exception {
        String save = ApiUrls.updateUserInfoUrl, delete = ApiUrls.deleteUserUrl;
        ApiUrls.updateUserInfoUrl = ApiUrls.deleteUserUrl = ApiUrls.staticUrl + "/web/privacy.html";
        try {
            click(R.id.option_first);
            activity.nickInput.setText("小雨");
            confirm();
            Wait.until(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
            // Deletion asks twice, so two confirms are needed before the request is sent.
            click(R.id.userinfo_cancel);
            confirm();
            confirm();
            Wait.until(() -> "注销账号失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.isFinishing());
        } finally {
            ApiUrls.updateUserInfoUrl = save;
            ApiUrls.deleteUserUrl = delete;
        }
    }

    @Test
    public void deletesAccountAfterTwoConfirms() throws Exception {
        click(R.id.userinfo_cancel);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        confirm();
        // The first confirm opens a second dialog, and the server still answers 200, so nothing is
        // deleted yet.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(200, AccountStub.post(ApiUrls.userInfoUrl).getInt("status"));
        confirm();
        Wait.until(() -> activity.isFinishing());
        assertEquals("", AppPrefs.getInstance(activity).getUserUid());
        // The old uid is put back locally so the next request uses the deleted account, which the
        // server rejects with 401.
        AppPrefs.getInstance(activity).setUserUid(account.getString("uid"));
        assertEquals(401, AccountStub.post(ApiUrls.userInfoUrl).getInt("status"));
    }
}
