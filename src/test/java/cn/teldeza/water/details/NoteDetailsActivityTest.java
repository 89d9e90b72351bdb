/*
 * Opens NoteDetailsActivity on notes written straight into NoteStore, and checks the rows it
 * shows, the screens its taps start and what it writes back to the store. setUp resets the
 * singletons, writes a solid red and a solid blue 4x3 PNG into the app's files dir, and saves one
 * note whose data JSON holds a link, six blocks and a reminder. open starts the activity with the
 * note's id and waits until its adapter has rows. row lays the list out tall enough for every row
 * of a short note to be bound, and data reads the stored JSON and folder id back, so tests can
 * poll for what the activity saved.
 */
package cn.teldeza.water.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import app.core.AppPrefs;
import app.core.Flags;
import app.core.OptionListFragment;
import app.notebook.db.NoteStore;
import cn.teldeza.water.R;
import cn.teldeza.water.edit.EditNoteActivity;
import cn.teldeza.water.folder.SelectFolderActivity;
import cn.teldeza.water.imageviewer.ImageViewerActivity;
import cn.teldeza.water.settings.WebViewActivity;
import cn.teldeza.water.share.ShareActivity;
import testsupport.Singletons;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailsActivityTest {
    /**
     * Opaque pure red and blue in ARGB; the share test keeps its text rows off these two colours
     * so that picture pixels and text pixels are counted apart.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
    NoteStore store;
    long noteId;
    /**
     * Absolute paths of the two picture files; they go into the note JSON and are compared with
     * the viewer's picture list.
     */
    String pictureA, pictureB;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        store = NoteStore.getInstance(RuntimeEnvironment.getApplication());
        pictureA = picture("a.png", RED);
        pictureB = picture("b.png", BLUE);
        // Block styles used: 0 plain text with a URL, 2 bullet, 1 numbered with number 1, 5 to-do,
        // and two 3 picture blocks; with the header, reminder and link rows this makes nine
        // adapter rows.
        String items = "[{\"style\":0,\"content\":\"see http://127.0.0.1/page for more\"},"
                + "{\"style\":2,\"content\":\"bullet\"},{\"style\":1,\"content\":\"first\",\"number\":1},"
                + "{\"style\":5,\"content\":\"todo\"}," + image(pictureA) + "," + image(pictureB) + "]";
        // The remind fields y, m, d, h and mt are shown in the reminder row as 2030/05/06 08:05.
        noteId = save("我的笔记", "{\"link\":\"http://127.0.0.1/src\",\"items\":" + items
                + ",\"remind\":{\"type\":0,\"y\":2030,\"m\":5,\"d\":6,\"h\":8,\"mt\":5,\"notice\":[0]}}");
    }

    /** A solid 4x3 picture in the app's files, as the picture picker leaves one. */
    static String picture(String name, int color) throws Exception {
        // TYPE_INT_RGB has no alpha, and setRGB keeps the low 24 bits of the colour, so the
        // decoded pixels come back as opaque RED or BLUE.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 3; y++) {
                image.setRGB(x, y, color);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    static String image(String path) {
        // Width 4 and height 3 give the 4:3 shape that the share test expects each picture to keep
        // at the adapter's image width.
        return "{\"style\":3,\"image\":{\"path\":\"" + path + "\",\"width\":4,\"height\":3}}";
    }

    long save(String title, String data) {
        // Id -1 makes saveNote add a new row and return its id; folder 0 is the one the header
        // shows as #默认#, and the timestamp is what the header formats.
        return store.saveNote(-1, 0, title, "", "[]", data, 1700000000000L);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ActivityController<NoteDetailsActivity> open(long id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetailsActivity.class)
                .putExtra("noteId", id);
        ActivityController<NoteDetailsActivity> c = Robolectric.buildActivity(NoteDetailsActivity.class, intent).setup();
        NoteDetailsActivity a = c.get();
        // Tests read the adapter and its rows only after it exists and holds at least one row.
        Wait.until(() -> a.detailAdapter != null && a.detailAdapter.getItemCount() > 0);
        return c;
    }

    static View row(NoteDetailsActivity a, int position) {
        // measure(0, 0) passes UNSPECIFIED specs; the 480x8000 layout then makes the RecyclerView
        // bind rows far below the first screen, so findViewHolderForAdapterPosition finds them.
        a.recyclerView.measure(0, 0);
        a.recyclerView.layout(0, 0, 480, 8000);
        return a.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    String data() {
        Cursor c = store.queryNote(noteId);
        // Returns null once the note row is gone, which the delete test checks.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        // data and folder_id are joined with a | so that one string can be polled both for JSON
        // content and for a folder move.
        String s = c.getString(c.getColumnIndex("data")) + "|" + c.getLong(c.getColumnIndex("folder_id"));
        c.close();
        return s;
    }

    /** Scrolls the picture row at position onto the screen and waits until it holds the picture. */
    static ImageView showPicture(NoteDetailsActivity a, int position, int color) {
        // Scrolling plus 100 ms of looper time lets the RecyclerView lay out and bind the row
        // before its ImageView is looked up.
        a.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView picture = a.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.alm_image);
        // The top-left pixel must have the picture's colour, so a placeholder drawable does not
        // satisfy the wait.
        Wait.until(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) == color);
        return picture;
    }

    static void pickMenu(NoteDetailsActivity a, int index) {
        a.findViewById(R.id.details_action_menu).performClick();
        idle();
        // The menu fragment is found by its tag; its root's children are the options in order, and
        // the tests pick 0 for share, 1 for delete and 2 for move.
        OptionListFragment menu = (OptionListFragment) a.getSupportFragmentManager().findFragmentByTag("menu");
        ((ViewGroup) menu.getView()).getChildAt(index).performClick();
        idle();
    }

    @Test
    public void showsHeaderBlocksReminderAndLinkAndSavesTodo() throws Exception {
        NoteDetailsActivity a = open(noteId).get();
        // header, 6 blocks, reminder row, link row
        assertEquals(9, a.detailAdapter.getItemCount());
        assertEquals("我的笔记", ((TextView) row(a, 0).findViewById(R.id.alm_title)).getText().toString());
        // The subtitle is the formatted save time, four spaces and the folder name between #
        // marks; folder 0 appears as 默认.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(1700000000000L) + "    #默认#",
                ((TextView) row(a, 0).findViewById(R.id.alm_subtitle)).getText().toString());
        // Row 1 is the text block, so rows 2 to 6 are the bullet, the numbered item, the to-do and
        // the two pictures, and row 7 is the reminder.
        assertEquals("• ", ((TextView) row(a, 2).findViewById(R.id.alm_marker)).getText().toString());
        assertEquals("1.", ((TextView) row(a, 3).findViewById(R.id.alm_marker)).getText().toString());
        assertTrue(row(a, 5).findViewById(R.id.alm_image).isShown());
        assertTrue(row(a, 6).findViewById(R.id.alm_image).isShown());
        assertEquals("2030/05/06 08:05", ((TextView) row(a, 7).findViewById(R.id.alm_date)).getText().toString());

        View box = row(a, 4).findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        // Ticking the box writes isDone into the stored JSON; the poll waits for that write before
        // the row is checked for the checked icon.
        Wait.until(() -> data().contains("\"isDone\":true"));
        assertEquals(R.drawable.icon_todo_checked, shadowOf(row(a, 4).findViewById(R.id.checkbox).getBackground()).getCreatedFromResId());
    }

    @Test
    public void imageUrlAndLinkRowOpenViewerAndWebPage() throws Exception {
        NoteDetailsActivity a = open(noteId).get();
        // a finger on the second picture on the screen: it reaches the picture only if the row
        // really shows it
        ImageView picture = showPicture(a, 6, BLUE);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms later at the same point make one click.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets every note picture in block order plus the index of the tapped one, 1
        // for the second picture.
        assertEquals(Arrays.asList(pictureA, pictureB), viewer.getStringArrayListExtra("pictures"));
        assertEquals(1, viewer.getIntExtra("position", -1));

        TextView text = row(a, 1).findViewById(R.id.alm_text);
        // The URL in the text block became a ClickableSpan; calling its onClick starts a screen
        // with that URL in the url extra.
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        spans[0].onClick(text);
        assertEquals("http://127.0.0.1/page", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        // Row 8 is the link row and opens WebViewActivity on the note's link.
        row(a, 8).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/src", web.getStringExtra("url"));
    }

    @Test
    public void reminderAndEditResultsAreSavedAndReloaded() throws Exception {
        NoteDetailsActivity a = open(noteId).get();
        row(a, 7).performClick();
        // The reminder row starts a screen for a result and hands it the current remind JSON.
        Intent remind = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(remind.getStringExtra("remind").contains("2030"));
        // receiveResult delivers the new remind; because its notice list is empty, the reminder
        // row shows 无提醒 once the note is saved and reloaded.
        shadowOf(a).receiveResult(remind, Activity.RESULT_OK,
                new Intent().putExtra("remind", "{\"type\":0,\"y\":2031,\"m\":1,\"d\":2,\"h\":3,\"mt\":4,\"notice\":[]}"));
        Wait.until(() -> data().contains("2031"));
        assertEquals("无提醒", ((TextView) row(a, 7).findViewById(R.id.alm_notice)).getText().toString());

        a.findViewById(R.id.details_action_edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(noteId, edit.getLongExtra("noteId", -1));

        // The note is rewritten in the store directly; the OK result carrying noteId makes the
        // activity reload it, and an empty items array leaves two adapter rows.
        store.saveNote(noteId, 0, "改过的", "", "[]", "{\"items\":[]}", 0);
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("noteId", noteId));
        Wait.until(() -> a.detailAdapter.getItemCount() == 2);
        assertEquals("改过的", ((TextView) row(a, 0).findViewById(R.id.alm_title)).getText().toString());
    }

    @Test
    public void menuDeletesAfterConfirmAndCloses() throws Exception {
        // Cleared first so the assertion at the end shows that the delete set it.
        Flags.countChanged = false;
        NoteDetailsActivity a = open(noteId).get();
        pickMenu(a, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming deletes the note, sets RESULT_OK with its noteId and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(a::isFinishing);
        assertNull(data());
        assertEquals(noteId, shadowOf(a).getResultIntent().getLongExtra("noteId", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // the folder tab recounts its notes
        assertTrue(Flags.countChanged);
    }

    @Test
    public void menuMovesToChosenFolder() throws Exception {
        // -1 makes saveFolder add a new folder and return its id.
        long folder = store.saveFolder(-1, "工作");
        NoteDetailsActivity a = open(noteId).get();
        pickMenu(a, 2);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectFolderActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("folderId", folder).putExtra("folderName", "工作"));
        // Polls until the folder id after the | is the new folder's, then checks that the header
        // shows its name.
        Wait.until(() -> data().endsWith("|" + folder));
        assertTrue(((TextView) row(a, 0).findViewById(R.id.alm_subtitle)).getText().toString().endsWith("#工作#"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuShareCapturesEveryRowAndPictureOfALongNote() throws Exception {
        // 40 text rows, each in a colour of its own, with the two pictures among them
        int[] colors = new int[40];
        StringBuilder items = new StringBuilder("[");
        // level walks a 4x4x4 grid of channel values 0, 85, 170 and 255: red from level/16, green
        // from level/4%4, blue from level%4; for example level 6 gives (0, 85, 170).
        for (int level = 0, n = 0; n < colors.length; level++) {
            int r = level / 16 * 85, g = level / 4 % 4 * 85, b = level % 4 * 85;
            int color = Color.rgb(r, g, b);
            // Skips a level whose three channels are all 170 or more, and the exact picture
            // colours: level 3 is (0, 0, 255), which is BLUE, and level 48 is (255, 0, 0), which
            // is RED.
            if (Math.min(r, Math.min(g, b)) >= 170 || color == RED || color == BLUE) continue;
            colors[n] = color;
            // %06X of the low 24 bits writes #RRGGBB, so level 1, which is (0, 0, 85), becomes
            // #000055.
            items.append(String.format("{\"style\":0,\"content\":\"██████████\",\"textColor\":\"#%06X\"},", color & 0xFFFFFF));
            // n counts text rows: pictureA follows the 10th and pictureB the 30th, so they are
            // blocks 10 and 31, and with the header row first they sit at adapter positions 11 and
            // 32.
            if (++n == 10) items.append(image(pictureA)).append(',');
            if (n == 30) items.append(image(pictureB)).append(',');
        }
        // Turns the last trailing comma into the array's closing bracket.
        items.setCharAt(items.length() - 1, ']');
        long id = save("长笔记", "{\"items\":" + items + "}");
        NoteDetailsActivity a = open(id).get();
        // both pictures loaded before the capture binds their rows again
        showPicture(a, 32, BLUE);
        showPicture(a, 11, RED);
        pickMenu(a, 0);
        // Waits until the share screen has been started; peek leaves the entry in place for the
        // get below.
        Wait.untilAsTimePasses(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The url extra holds the path of the captured image file.
        Bitmap shot = BitmapFactory.decodeFile(share.getStringExtra("url"));
        // The capture is taller than the content view, so it covers the whole note and not only
        // the part on screen.
        assertTrue(shot.getHeight() > a.findViewById(R.id.content_view).getHeight());
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        // each picture whole, 4:3 across the image width; each row as whole as the first one
        int width = a.detailAdapter.imageWidth, area = width * (width * 3 / 4);
        // Each picture should fill the image width by three quarters of it, so at least 90% of
        // that area must match its colour.
        assertTrue(count(pixels, RED) > area * 9 / 10);
        assertTrue(count(pixels, BLUE) > area * 9 / 10);
        // Every text row is measured against row 0's pixel count, so a row cut short or missing in
        // the capture fails with its number.
        for (int n = 1; n < colors.length; n++) {
            assertTrue("row " + n, count(pixels, colors[n]) > count(pixels, colors[0]) * 9 / 10);
        }
    }

    static int count(int[] pixels, int color) {
        int n = 0;
        for (int p : pixels) {
            // A tolerance under 30 per channel lets slightly blended pixels count, and grid
            // colours 85 apart can never both match one pixel.
            if (Math.abs(Color.red(p) - Color.red(color)) < 30 && Math.abs(Color.green(p) - Color.green(color)) < 30
                    && Math.abs(Color.blue(p) - Color.blue(color)) < 30) n++;
        }
        return n;
    }

    @Test
    public void lockedNoteNeedsPinAndBackCloses() throws Exception {
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // A logged-in uid and a record PIN of 1234; a note with encrypt set to 1 opens behind the
        // PIN panel.
        prefs.setUserUid("u1");
        prefs.setUserRecordPwd("1234");
        long locked = save("秘密", "{\"encrypt\":\"1\",\"items\":[]}");
        NoteDetailsActivity a = open(locked).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.reminder_panel).getVisibility());
        a.findViewById(R.id.details_action_edit).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // 1235 does not match the stored PIN, so edit still starts nothing.
        for (int id : new int[]{R.id.keypad_btn_1, R.id.keypad_btn_2, R.id.keypad_btn_3, R.id.keypad_btn_5}) {
            a.findViewById(id).performClick();
        }
        a.findViewById(R.id.details_action_edit).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // 1234 matches, and after it edit starts the editor.
        for (int id : new int[]{R.id.keypad_btn_1, R.id.keypad_btn_2, R.id.keypad_btn_3, R.id.keypad_btn_4}) {
            a.findViewById(id).performClick();
        }
        a.findViewById(R.id.details_action_edit).performClick();
        assertNotNull(shadowOf(a).getNextStartedActivity());

        assertFalse(a.isFinishing());
        // The back action finishes the activity even after unlocking.
        a.findViewById(R.id.action_back).performClick();
        assertTrue(a.isFinishing());
    }
}
