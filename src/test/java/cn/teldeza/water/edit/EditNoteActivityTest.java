/*
 * Drives EditNoteActivity under Robolectric through keys and toolbar buttons: splitting and
 * merging blocks, list styles, the style panel, pictures, folder, lock and reminder, and checks
 * the note it stores in NoteStore. Blocks are NoteBlockView children of itemContainer, reached by
 * index through block and edit; key and click dispatch and then drain the main looper, so the
 * editor's follow-up work has run before assertions. save leaves through the back button, which
 * stores the note and finishes with RESULT_OK, then reads the stored row back by title through
 * row, which fails the test if no row has that title. started consumes the next start made for a
 * result and checks its screen and request code.
 */
package cn.teldeza.water.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.core.AppPrefs;
import app.feed.adapter.NoteListFragment;
import app.image.PicPathInfo;
import app.notebook.db.NoteStore;
import app.notebook.db.RemindStore;
import app.notes.style.NoteBlockView;
import app.notes.style.NoteItem;
import cn.teldeza.water.R;
import cn.teldeza.water.folder.OneFolderActivity;
import cn.teldeza.water.folder.SelectFolderActivity;
import cn.teldeza.water.remind.RemindSelectActivity;
import cn.teldeza.water.selectpic.SelectPicsActivity;
import cn.teldeza.water.service.SynService;
import cn.teldeza.water.settings.RecordPwdActivity;
import testsupport.Singletons;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class EditNoteActivityTest {
    /**
     * Taken after the reset in setUp so that rows from earlier tests are not found by title.
     */
    private NoteStore store;

    @Before
    public void setUp() {
        Singletons.reset();
        store = NoteStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditNoteActivity open(Intent intent) {
        // After setup to resume, draining the looper lets posted work such as building the first
        // block finish before the test uses it.
        EditNoteActivity activity = Robolectric.buildActivity(EditNoteActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent editIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), EditNoteActivity.class);
    }

    private static NoteBlockView block(EditNoteActivity a, int i) {
        // itemContainer holds one NoteBlockView per block, in block order.
        return (NoteBlockView) a.itemContainer.getChildAt(i);
    }

    private static EditText edit(EditNoteActivity a, int i) {
        // Returns null for a picture block, which has no text field, as the picture test checks.
        return block(a, i).getEditText();
    }

    private static void key(EditNoteActivity a, int i, int keyCode) {
        // Only ACTION_DOWN is sent; the editor reacts to the down event alone.
        edit(a, i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static Intent started(Activity a, Class<?> screen, int requestCode) {
        // getNextStartedActivityForResult consumes the entry, so each call checks the next screen
        // the editor started.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private static void focus(EditNoteActivity a, int i, int cursor) {
        // Focus decides which block the toolbar acts on; the selection sets where Enter splits and
        // where pictures go in.
        edit(a, i).requestFocus();
        edit(a, i).setSelection(cursor);
    }

    /** Saves through the toolbar's back button and returns the stored row's data JSON. */
    private JSONObject save(EditNoteActivity a, String title) throws Exception {
        click(a, R.id.iv_menu_back);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Cursor c = row(title);
        JSONObject data = new JSONObject(c.getString(c.getColumnIndex("data")));
        c.close();
        return data;
    }

    private Cursor row(String title) {
        // Looks the note up by title because a new note's id is not known to the test.
        Cursor c = store.getDatabase().rawQuery("select * from notebook where title=?", new String[]{title});
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void newNoteInAFolderIsSavedByTheBackButton() throws Exception {
        // The folder is made first so that the folder screen, and through it the editor, carries
        // its id.
        long folder = store.saveFolder(-1, "工作");
        ActivityController<OneFolderActivity> controller = Robolectric.buildActivity(OneFolderActivity.class,
                new Intent().putExtra("folderId", folder).putExtra("folderName", "工作")).setup();
        OneFolderActivity host = controller.get();
        idle();
        assertEquals("工作", host.actionBarView.titleView.getText().toString());
        // The folder screen's new-note button starts the editor; opening that same intent carries
        // the folder into the editor's header.
        click(host, R.id.fab_new_note);
        Intent editor = shadowOf(host).getNextStartedActivity();
        EditNoteActivity a = open(editor);
        assertTrue(a.headerText.getText().toString().endsWith("    #工作#"));

        a.titleEdit.setText("周报");
        edit(a, 0).setText("第一段");
        JSONObject data = save(a, "周报");
        // A new note reports -1 as its noteId; 0 as the default tells that apart from a missing
        // extra.
        assertEquals(-1L, shadowOf(a).getResultIntent().getLongExtra("noteId", 0));
        Cursor c = row("周报");
        assertEquals(folder, c.getLong(c.getColumnIndex("folder_id")));
        // desc holds the text of the first block.
        assertEquals("第一段", c.getString(c.getColumnIndex("desc")));
        c.close();
        assertEquals("第一段", data.getJSONArray("items").getJSONObject(0).getString("content"));
        // Saving also started SynService.
        assertEquals(SynService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // the folder's list reloads with the result
        shadowOf(host).receiveResult(editor, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        NoteListFragment list = (NoteListFragment) host.getSupportFragmentManager()
                .findFragmentById(R.id.folder_fragment_container);
        // The list reloads after the result comes back, so the test polls until it holds exactly
        // the new note.
        Wait.until(() -> list.notes.size() == 1 && "周报".equals(list.notes.get(0).title));
        controller.pause().stop().destroy();
    }

    @Test
    public void emptyNoteIsNotStored() {
        EditNoteActivity a = open(editIntent());
        click(a, R.id.iv_menu_back);
        assertTrue(a.isFinishing());
        // With no title and no text, back finishes without setting a result intent.
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void enterSplitsTheBlockAndDeleteAtItsStartMergesIt() {
        EditNoteActivity a = open(editIntent());
        edit(a, 0).setText("abcd");
        // Cursor at 2 in abcd: Enter keeps ab in block 0 and moves cd into a new block 1, which
        // takes the focus.
        focus(a, 0, 2);
        key(a, 0, KeyEvent.KEYCODE_ENTER);
        assertEquals(2, a.itemContainer.getChildCount());
        assertEquals("ab", edit(a, 0).getText().toString());
        assertEquals("cd", edit(a, 1).getText().toString());
        assertTrue(edit(a, 1).hasFocus());

        // DEL with the cursor at the start of block 1 joins cd back onto ab and puts the cursor at
        // the join, 2.
        key(a, 1, KeyEvent.KEYCODE_DEL);
        assertEquals(1, a.itemContainer.getChildCount());
        assertEquals("abcd", edit(a, 0).getText().toString());
        assertEquals(2, edit(a, 0).getSelectionStart());
    }

    @Test
    public void numberedListContinuesAndRenumbers() {
        EditNoteActivity a = open(editIntent());
        edit(a, 0).setText("one");
        focus(a, 0, 3);
        // iv_menu_edit makes the focused block numbered, style 1 with marker 1., and swaps the two
        // toolbar icons.
        click(a, R.id.iv_menu_edit);
        assertEquals(1, block(a, 0).getItem().style);
        assertEquals("1.", block(a, 0).markerView.getText().toString());
        assertEquals(View.VISIBLE, a.voiceIcon.getVisibility());
        assertEquals(View.INVISIBLE, a.textIcon.getVisibility());

        // Enter continues the list, so the two new blocks are numbered 2. and 3.
        key(a, 0, KeyEvent.KEYCODE_ENTER);
        key(a, 1, KeyEvent.KEYCODE_ENTER);
        assertEquals("3.", block(a, 2).markerView.getText().toString());

        // Delete at the start of item 2 makes it plain and the list closes up
        focus(a, 1, 0);
        key(a, 1, KeyEvent.KEYCODE_DEL);
        assertEquals(0, block(a, 1).getItem().style);
        assertEquals(View.GONE, block(a, 1).markerView.getVisibility());
        // The block after the one made plain is renumbered from 3 to 2.
        assertEquals(2, block(a, 2).getItem().number);
        assertEquals("2.", block(a, 2).markerView.getText().toString());

        // numbering it again continues the list above and pushes the rest down
        click(a, R.id.iv_menu_edit);
        assertEquals(2, block(a, 1).getItem().number);
        // Renumbering gives block 1 the same numberTag as block 0, so it joins that list as 2 and
        // block 2 moves back to 3.
        assertEquals(block(a, 0).getItem().numberTag, block(a, 1).getItem().numberTag);
        assertEquals("3.", block(a, 2).markerView.getText().toString());
    }

    @Test
    public void bulletAndTodoToggle() {
        EditNoteActivity a = open(editIntent());
        focus(a, 0, 0);
        // iv_menu_add turns the bullet style 2 on and sketchIcon visible; pressing it again
        // returns the block to style 0.
        click(a, R.id.iv_menu_add);
        assertEquals(2, block(a, 0).getItem().style);
        assertEquals("• ", block(a, 0).markerView.getText().toString());
        assertEquals(View.VISIBLE, a.sketchIcon.getVisibility());
        click(a, R.id.iv_menu_add);
        assertEquals(0, block(a, 0).getItem().style);
        assertEquals(View.INVISIBLE, a.sketchIcon.getVisibility());

        // iv_menu_delete makes the block a to-do, style 5, with its check view shown.
        click(a, R.id.iv_menu_delete);
        assertEquals(5, block(a, 0).getItem().style);
        assertEquals(View.VISIBLE, block(a, 0).checkView.getVisibility());
        assertEquals(View.VISIBLE, a.musicIcon.getVisibility());
        // Enter carries the to-do style to the next block
        key(a, 0, KeyEvent.KEYCODE_ENTER);
        assertEquals(5, block(a, 1).getItem().style);
    }

    @Test
    public void stylePanelStylesTheFocusedBlockAndShowsItsChoices() {
        EditNoteActivity a = open(editIntent());
        edit(a, 0).setText("text");
        focus(a, 0, 0);
        click(a, R.id.iv_menu_more);
        // idleFor runs the tasks that fall due within 150 ms, which the panel needs before it is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        View panel = a.findViewById(R.id.fl_menu_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each tap styles the focused block: bold, italic, underline, strike-through, size 4,
        // colour 3 and centre alignment.
        for (int id : new int[]{R.id.bold_bg, R.id.italic_bg, R.id.underline_bg, R.id.delete_bg,
                R.id.size4_view, R.id.color3_view, R.id.gravity_center_panel}) {
            click(a, id);
        }
        NoteItem item = block(a, 0).getItem();
        EditText text = edit(a, 0);
        assertTrue(item.isBold && item.isItalic && item.isUnderline && item.isDeleteline);
        // Bold and italic together give a BOLD_ITALIC typeface, while underline and strike-through
        // are set as paint flags on the text.
        assertEquals(Typeface.BOLD_ITALIC, text.getTypeface().getStyle());
        assertEquals(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG,
                text.getPaintFlags() & (Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
        // size4_view gives a text size of 24, and color3_view the colour #f0071e.
        assertEquals(24, item.textSize);
        assertEquals(Color.parseColor("#f0071e"), text.getCurrentTextColor());
        assertEquals(Gravity.CENTER, item.textGravity);

        // The same button closes the panel, which then is GONE.
        click(a, R.id.iv_menu_more);
        assertEquals(View.GONE, panel.getVisibility());
        click(a, R.id.iv_menu_more);
        // reopened, the panel shows the block's colour and size as chosen
        assertEquals(R.drawable.select_red,
                shadowOf(a.findViewById(R.id.color3_view).getBackground()).getCreatedFromResId());
        // Colour 1 was not chosen, so it keeps a plain ColorDrawable background.
        assertTrue(a.findViewById(R.id.color1_view).getBackground() instanceof ColorDrawable);
        assertEquals(a.getResources().getColor(R.color.style_size_active),
                ((android.widget.TextView) a.findViewById(R.id.size4_view)).getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bold_on_icon).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.center_bold_icon).getVisibility());
    }

    @Test
    public void picturesFromThePickerGoInAtTheCursor() throws Exception {
        // The picked file holds three bytes, not an image; the test only checks that the editor
        // copies it and stores the copy's path.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        EditNoteActivity a = open(editIntent());
        a.titleEdit.setText("图");
        edit(a, 0).setText("abcd");
        focus(a, 0, 2);
        click(a, R.id.iv_menu_pic);
        // The picture button starts the picker for a result with request code 100.
        Intent picker = started(a, SelectPicsActivity.class, 100);
        PicPathInfo info = new PicPathInfo();
        info.path = picked.getPath();
        ArrayList<String> pictures = new ArrayList<>();
        // Each picked picture goes back in the pictures list as a PicPathInfo in its string form.
        pictures.add(info.toString());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pictures", pictures));
        idle();

        // Inserted at cursor 2, the picture splits the block into ab, a picture block and cd.
        assertEquals(3, a.itemContainer.getChildCount());
        assertEquals("ab", edit(a, 0).getText().toString());
        assertNull(edit(a, 1));
        assertEquals("cd", edit(a, 2).getText().toString());
        // The picture block points at a copy of the picked file, which must exist on disk.
        String copy = block(a, 1).getItem().image.path;
        assertTrue(new File(copy).exists());
        ((ViewGroup) block(a, 1).getChildAt(0)).getChildAt(1).performClick();
        // Clicking the second child of the picture block's first child removes the picture,
        // leaving ab and cd as two blocks.
        assertEquals(2, a.itemContainer.getChildCount());
        focus(a, 0, 2);
        // Inserting again at cursor 2 makes a new copy; only its path may appear in the saved pics
        // column.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pictures", pictures));
        copy = block(a, 1).getItem().image.path;

        JSONObject data = save(a, "图");
        // The picture block is stored with style 3.
        assertEquals(3, data.getJSONArray("items").getJSONObject(1).getInt("style"));
        Cursor c = row("图");
        // pics holds a JSON array with the path of every picture in the note, here just the one
        // copy.
        assertEquals(new JSONArray().put(copy).toString(), c.getString(c.getColumnIndex("pics")));
        c.close();
    }

    @Test
    public void folderLockAndReminderComeBackFromTheirScreens() throws Exception {
        long folder = store.saveFolder(-1, "读书");
        EditNoteActivity a = open(editIntent());
        a.titleEdit.setText("计划");

        click(a, R.id.tv_header);
        // A tap on the header starts SelectFolderActivity with request code 2; the returned folder
        // name goes into the header.
        Intent chooser = started(a, SelectFolderActivity.class, 2);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("folderId", folder).putExtra("folderName", "读书"));
        assertTrue(a.headerText.getText().toString().endsWith("#读书#"));

        // no record PIN yet: the lock asks for one and stays open
        click(a, R.id.iv_menu_share);
        assertEquals(RecordPwdActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // encrypted stays false while no record PIN is stored.
        assertFalse(a.encrypted);
        // Once a PIN is stored, the same button locks the note and swaps the lock icons.
        AppPrefs.getInstance(a).setUserRecordPwd("1234");
        click(a, R.id.iv_menu_share);
        assertTrue(a.encrypted);
        assertEquals(View.VISIBLE, a.lockedIcon.getVisibility());
        assertEquals(View.INVISIBLE, a.unlockedIcon.getVisibility());

        // The reminder button starts RemindSelectActivity with code 20, and a new note sends no
        // remind extra.
        click(a, R.id.rl_menu_send);
        Intent remind = started(a, RemindSelectActivity.class, 20);
        assertFalse(remind.hasExtra("remind"));
        String json = "{\"type\":0,\"y\":2030,\"m\":1,\"d\":2,\"h\":9,\"mt\":30,\"lunar\":0,\"cycle\":0,\"notice\":[0]}";
        // Returning a remind JSON shows remindOnIcon.
        shadowOf(a).receiveResult(remind, Activity.RESULT_OK, new Intent().putExtra("remind", json));
        assertEquals(View.VISIBLE, a.remindOnIcon.getVisibility());

        JSONObject data = save(a, "计划");
        // The lock is stored as encrypt "1" in the data JSON, next to the remind object.
        assertEquals("1", data.getString("encrypt"));
        assertEquals(2030, data.getJSONObject("remind").getInt("y"));
        Cursor c = row("计划");
        long id = c.getLong(c.getColumnIndex("id"));
        assertEquals(folder, c.getLong(c.getColumnIndex("folder_id")));
        c.close();
        // Saving also adds a RemindStore row for the note's id.
        Cursor r = RemindStore.getInstance(a).queryByNoteId(id);
        assertTrue(r.moveToFirst());
        r.close();

        // reopened, the reminder goes back to its screen
        EditNoteActivity again = open(editIntent().putExtra("noteId", id));
        // Reopened with noteId, the editor restores the lock.
        assertEquals(View.VISIBLE, again.lockedIcon.getVisibility());
        click(again, R.id.rl_menu_send);
        remind = started(again, RemindSelectActivity.class, 20);
        assertEquals(2030, new JSONObject(remind.getStringExtra("remind")).getInt("y"));
    }

    @Test
    public void storedNoteReopensWithTheSameBlocksAndStyles() throws Exception {
        EditNoteActivity a = open(editIntent());
        a.titleEdit.setText("清单");
        edit(a, 0).setText("head");
        focus(a, 0, 4);
        // Styles block 0 as bold, colour 5, end gravity and size 1, which the saved JSON below
        // records as textSize 18 and textColor #ff0b75f4.
        click(a, R.id.iv_menu_more);
        click(a, R.id.bold_bg);
        click(a, R.id.color5_view);
        click(a, R.id.gravity_end_panel);
        click(a, R.id.size1_view);
        // Enter at the end of head gives an empty block 1, which is then numbered with
        // iv_menu_edit.
        key(a, 0, KeyEvent.KEYCODE_ENTER);
        edit(a, 1).setText("first");
        click(a, R.id.iv_menu_edit);
        JSONObject data = save(a, "清单");

        JSONArray items = data.getJSONArray("items");
        JSONObject head = items.getJSONObject(0);
        // The whole JSON string is compared, so the check covers the key order and that styles
        // left unset, such as italic, are not written.
        assertEquals("{\"style\":0,\"isBold\":true,\"textSize\":18,\"textColor\":\"#ff0b75f4\","
                + "\"textGravity\":\"end\",\"content\":\"head\"}", head.toString());
        JSONObject first = items.getJSONObject(1);
        assertEquals(1, first.getInt("style"));
        assertEquals(1, first.getInt("number"));
        // numberTag is set to a positive value for the numbered list.
        assertTrue(first.getInt("numberTag") > 0);

        Cursor c = row("清单");
        long id = c.getLong(c.getColumnIndex("id"));
        c.close();
        EditNoteActivity again = open(editIntent().putExtra("noteId", id));
        assertEquals("清单", again.titleEdit.getText().toString());
        assertEquals(2, again.itemContainer.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Each reloaded block serialises to the same JSON as the stored one, so loading and
            // saving round-trip.
            assertEquals(items.getJSONObject(i).toString(), block(again, i).getItem().toJson().toString());
        }
        assertEquals(Typeface.BOLD, edit(again, 0).getTypeface().getStyle());
        assertEquals("1.", block(again, 1).markerView.getText().toString());

        edit(again, 1).setText("changed");
        // Saving a reopened note updates its row: the result carries the same id, and only one row
        // has that title.
        save(again, "清单");
        assertEquals(id, shadowOf(again).getResultIntent().getLongExtra("noteId", -1));
        Cursor all = store.getDatabase().rawQuery("select id from notebook where title='清单'", null);
        assertEquals(1, all.getCount());
        all.close();
    }
}
