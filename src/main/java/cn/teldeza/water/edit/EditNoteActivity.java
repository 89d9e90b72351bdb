/*
 * Runs the note editor screen: it loads a stored note into a vertical stack of block views, lets
 * the user edit, split and insert blocks, and writes the blocks back as JSON when leaving.
 * onCreate reads the note id from the intent, and bindViews finds the views, wires the shared
 * listeners and then calls loadNote, so the layout must be set before any of it runs. Each block
 * is a NoteBlockView holding a NoteItem whose style selects its kind; style 3 carries an image,
 * and style 1 items are numbered within a list id. The listener classes reach the activity's state
 * through the static accessors, sharing the focused tag, the measured heights and the style panel
 * state. saveNote stores the note, starts the sync service, sets the result and finishes.
 */
package cn.teldeza.water.edit;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AppSettings;
import app.notebook.db.NoteStore;
import app.note.edit.listeners.EditKeyListener;
import app.note.edit.listeners.FocusChangeListener;
import app.note.edit.listeners.KeyboardLayoutListener;
import app.note.edit.listeners.NoteTypeChangeListener;
import app.note.edit.listeners.RemoveItemClickListener;
import app.note.edit.listeners.ResetLayoutRunnable;
import app.note.edit.listeners.ToolbarClickListener;
import app.image.PicPathInfo;
import app.notes.style.NoteBlockView;
import app.notes.style.NoteItem;
import app.notes.style.StylePanel;
import app.core.Flags;
import app.core.ImageUtils;
import app.core.RecordSaver;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;
import cn.teldeza.water.service.SynService;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Block order in itemContainer is the note's item order; most methods address blocks by child
 * index and convert the focused tag to an index first.
 */
public class EditNoteActivity extends YSBaseActivity {

    public LinearLayout rootLayout;
    public RelativeLayout editArea;
    public LinearLayout stylePanelContainer;
    public EditText titleEdit;
    public TextView headerText;
    public LinearLayout itemContainer;
    public ImageView imageButton;
    public ImageView textIcon, pictureIcon, checkIcon, sketchIcon;
    public ImageView unlockedIcon, lockedIcon;
    public ImageView remindOnIcon, remindOffIcon;
    public ImageView voiceIcon, musicIcon;
    public ImageView moreIcon;

    /**
     * Stays -1 when the intent has no "noteId", which marks a new note for both loading and
     * saving.
     */
    public long noteId = -1;
    /**
     * Read from the intent only for a new note; an existing note takes it from its database row
     * instead.
     */
    public long folderId = 0;
    public String dateText;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Defaults to the time the activity was created; loadNote replaces it with the stored
     * "date_add" for an existing note.
     */
    public long createTime = System.currentTimeMillis();

    /**
     * Parsed note JSON; kept between load and save so keys other than items, encrypt and remind
     * survive a save.
     */
    public JSONObject noteData;
    public boolean encrypted = false;
    public JSONObject remindJson;

    /**
     * Highest numberTag seen so far; newListId pre-increments it so each new numbered list gets an
     * id above any loaded one.
     */
    public int lastListId;
    /**
     * The three heights are written and read by the keyboard and style panel listeners through the
     * static setters and getters below.
     */
    public int keyboardHeight;
    public int totalHeight;
    public int editAreaHeight;
    /**
     * Tag of the block that last had focus; findChildIndex matches child tags against it to find
     * where pictures go and which block to refocus.
     */
    public String focusedTag;
    public boolean stylePanelShowing = false;

    public StylePanel stylePanel;
    /**
     * One instance of each listener is shared by every block and toolbar button, so each handler
     * must find its block by tag or view rather than by holding it.
     */
    public View.OnClickListener clickListener = new ToolbarClickListener(this);
    public View.OnKeyListener keyListener = new EditKeyListener(this);
    public View.OnFocusChangeListener focusListener = new FocusChangeListener(this);
    public View.OnClickListener removeListener = new RemoveItemClickListener(this);
    public StylePanel.StyleListener styleListener = new NoteTypeChangeListener(this);

    /**
     * Static accessors let the listener and runnable classes reach the fields and methods.
     */
    public static int indexOfTag(EditNoteActivity activity, Object tag) {
        return activity.findChildIndex(tag);
    }

    public static String getCurrentTag(EditNoteActivity activity) {
        return activity.focusedTag;
    }

    public static String setCurrentTag(EditNoteActivity activity, String tag) {
        activity.focusedTag = tag;
        return tag;
    }

    public static LinearLayout getBlockContainer(EditNoteActivity activity) {
        return activity.itemContainer;
    }

    public static NoteItem getItemAt(EditNoteActivity activity, int index) {
        return activity.getItemBean(index);
    }

    public static NoteBlockView insertBlock(EditNoteActivity activity, int index, NoteItem data) {
        return activity.addItemAt(index, data);
    }

    public static void renumberList(EditNoteActivity activity, int startIndex, int listId, int fromNumber) {
        activity.renumberItems(startIndex, listId, fromNumber);
    }

    public static void onItemStyleChanged(EditNoteActivity activity, NoteItem item) {
        activity.updateIcons(item);
    }

    public static void onTagFocused(EditNoteActivity activity, String tag) {
        activity.updateIconsByTag(tag);
    }

    public static int getKeyboardHeight(EditNoteActivity activity) {
        return activity.keyboardHeight;
    }

    public static int setKeyboardHeight(EditNoteActivity activity, int height) {
        activity.keyboardHeight = height;
        return height;
    }

    public static int measureKeyboardHeight(EditNoteActivity activity) {
        return activity.measureKeyboardHeight();
    }

    public static int getEditAreaHeight(EditNoteActivity activity) {
        return activity.editAreaHeight;
    }

    public static int setEditAreaHeight(EditNoteActivity activity, int height) {
        activity.editAreaHeight = height;
        return height;
    }

    public static int getTotalHeight(EditNoteActivity activity) {
        return activity.totalHeight;
    }

    public static int setTotalHeight(EditNoteActivity activity, int height) {
        activity.totalHeight = height;
        return height;
    }

    public static RelativeLayout getEditArea(EditNoteActivity activity) {
        return activity.editArea;
    }

    public static boolean isStylePanelShowing(EditNoteActivity activity) {
        return activity.stylePanelShowing;
    }

    public static boolean setStylePanelShowing(EditNoteActivity activity, boolean showing) {
        activity.stylePanelShowing = showing;
        return showing;
    }

    public static LinearLayout getRootLayout(EditNoteActivity activity) {
        return activity.rootLayout;
    }

    public static void hideStylePanel(EditNoteActivity activity) {
        activity.hideStylePanel();
    }

    public static LinearLayout getStylePanelContainer(EditNoteActivity activity) {
        return activity.stylePanelContainer;
    }

    public static StylePanel getStylePanel(EditNoteActivity activity) {
        return activity.stylePanel;
    }

    public static StylePanel setStylePanel(EditNoteActivity activity, StylePanel panel) {
        activity.stylePanel = panel;
        return panel;
    }

    public static StylePanel.StyleListener getStyleListener(EditNoteActivity activity) {
        return activity.styleListener;
    }

    /**
     * Pre-increment: after loading a note whose highest numberTag is 4 this returns 5; with no
     * numbered items it returns 1.
     */
    public static int newListId(EditNoteActivity activity) {
        return ++activity.lastListId;
    }

    public static JSONObject getRemind(EditNoteActivity activity) {
        return activity.remindJson;
    }

    public static boolean isRecordLocked(EditNoteActivity activity) {
        return activity.encrypted;
    }

    public static boolean setRecordLocked(EditNoteActivity activity, boolean locked) {
        activity.encrypted = locked;
        return locked;
    }

    /** Shown while the note is not locked. */
    public static ImageView getUnlockedIcon(EditNoteActivity activity) {
        return activity.unlockedIcon;
    }

    public static ImageView getLockedIcon(EditNoteActivity activity) {
        return activity.lockedIcon;
    }

    /**
     * Leaving by the back button goes through the full save path, which also finishes the
     * activity.
     */
    public static void onBackButtonClick(EditNoteActivity activity) {
        activity.saveNote();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjs_activity_edit);
        setupContentGroup((ViewGroup) findViewById(R.id.fl_content));

        // Stores the status bar colour in a shared static setting for other code to read.
        AppSettings.themeColor = getResources().getColor(R.color.statusbar);
        noteId = getIntent().getLongExtra("noteId", noteId);
        if (noteId < 0) {
            folderId = getIntent().getLongExtra("folderId", 0);
        }

        // Views exist only after setContentView above, so binding and loading must come after it.
        bindViews();
    }

    public final void bindViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        editArea = (RelativeLayout) findViewById(R.id.rl_toolbar);
        itemContainer = (LinearLayout) findViewById(R.id.ll_items);
        titleEdit = (EditText) findViewById(R.id.et_title);
        headerText = (TextView) findViewById(R.id.tv_header);
        imageButton = (ImageView) findViewById(R.id.iv_menu_pic);
        textIcon = (ImageView) findViewById(R.id.iv_menu_text);
        pictureIcon = (ImageView) findViewById(R.id.iv_menu_picture);
        checkIcon = (ImageView) findViewById(R.id.iv_menu_check);
        unlockedIcon = (ImageView) findViewById(R.id.iv_menu_lock);
        remindOffIcon = (ImageView) findViewById(R.id.iv_menu_remind_off);
        moreIcon = (ImageView) findViewById(R.id.iv_menu_more);
        stylePanelContainer = (LinearLayout) findViewById(R.id.fl_menu_container);
        voiceIcon = (ImageView) findViewById(R.id.iv_menu_voice);
        sketchIcon = (ImageView) findViewById(R.id.iv_menu_sketch);
        musicIcon = (ImageView) findViewById(R.id.iv_menu_music);
        lockedIcon = (ImageView) findViewById(R.id.iv_menu_unlock);
        remindOnIcon = (ImageView) findViewById(R.id.iv_menu_remind_on);

        headerText.setOnClickListener(clickListener);
        imageButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_menu_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_menu_share).setOnClickListener(clickListener);
        findViewById(R.id.iv_menu_add).setOnClickListener(clickListener);
        findViewById(R.id.iv_menu_edit).setOnClickListener(clickListener);
        findViewById(R.id.iv_menu_delete).setOnClickListener(clickListener);
        moreIcon.setOnClickListener(clickListener);
        findViewById(R.id.rl_menu_send).setOnClickListener(clickListener);

        // Called on every layout pass of the root, which the keyboard listener uses to track
        // keyboard and panel heights.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));

        // Loading happens here rather than in onCreate, after all views and listeners are ready.
        loadNote();
    }

    public final void loadNote() {
        boolean hasContent = false;
        Cursor cursor = null;
        try {
            cursor = NoteStore.getInstance(getApplicationContext()).queryNote(noteId);
            if (cursor != null && cursor.moveToFirst()) {
                // A null title would make setSelection throw; the catch below then skips the rest
                // of the loading.
                String title = cursor.getString(cursor.getColumnIndex("title"));
                folderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
                createTime = cursor.getLong(cursor.getColumnIndex("date_add"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                titleEdit.setText(title);
                titleEdit.setSelection(title.length());

                if (!TextUtils.isEmpty(data)) {
                    noteData = new JSONObject(data);
                    // getJSONArray throws if "items" is absent, which also ends up in the catch
                    // and leaves hasContent false.
                    JSONArray items = noteData.getJSONArray("items");
                    int count = items != null ? items.length() : 0;
                    for (int i = 0; i < count; i++) {
                        JSONObject itemJson = items.getJSONObject(i);
                        NoteItem noteItem = new NoteItem();
                        noteItem.fromJson(itemJson);
                        // addItemAt inserts at index + 1, so passing i - 1 appends: item 0 goes to
                        // position 0, item 1 to position 1, and so on; item 0 also gets the hint
                        // text because its index is negative.
                        addItemAt(i - 1, noteItem);
                        if (noteItem.numberTag > lastListId) {
                            lastListId = noteItem.numberTag;
                        }
                    }
                    // optInt also accepts the string "1" that saveNote writes, since org.json
                    // converts numeric strings.
                    encrypted = noteData.optInt("encrypt", 0) == 1;
                    unlockedIcon.setVisibility(encrypted ? View.INVISIBLE : View.VISIBLE);
                    lockedIcon.setVisibility(encrypted ? View.VISIBLE : View.INVISIBLE);
                    remindJson = noteData.optJSONObject("remind");
                    if (remindJson == null) {
                        remindOffIcon.setVisibility(View.VISIBLE);
                        remindOnIcon.setVisibility(View.INVISIBLE);
                    } else {
                        remindOffIcon.setVisibility(View.INVISIBLE);
                        remindOnIcon.setVisibility(View.VISIBLE);
                    }
                    // Only set when a data string was parsed, so an empty or missing note falls
                    // through to a single blank block.
                    hasContent = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!hasContent) {
            // Index -1 puts the blank block at position 0 and gives it the hint text.
            addItemAt(-1, null);
        }

        dateText = dateFormat.format(new Date(createTime));
        String folderName = null;
        // A folder id of 0 means no folder, so the header uses the default folder string.
        if (folderId > 0) {
            cursor = NoteStore.getInstance(getApplicationContext()).queryFolder(folderId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    folderName = cursor.getString(cursor.getColumnIndex("title"));
                }
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(folderName)) {
            folderName = getString(R.string.folder_default);
        }
        // Header reads as the creation date followed by the folder name between '#' marks.
        headerText.setText(dateText + "    #" + folderName + "#");
    }

    /**
     * Collects each block's state, rebuilds noteData and stores the note, or discards it when it
     * holds no title, text or image.
     */
    public final void saveNote() {
        String title = titleEdit.getText().toString().trim();
        StringBuffer buffer = new StringBuffer();
        JSONArray imagePaths = new JSONArray();
        JSONArray items = new JSONArray();
        int count = itemContainer.getChildCount();
        try {
            for (int i = 0; i < count; i++) {
                NoteBlockView item = (NoteBlockView) itemContainer.getChildAt(i);
                // Flushes the edit text into the item before reading it, otherwise recent typing
                // would be lost.
                item.saveText();
                NoteItem bean = item.getItem();
                // Image blocks contribute their path to the image list; every other block adds its
                // trimmed text to a plain summary string with no separator.
                if (bean.style == 3) {
                    if (bean.image != null && !TextUtils.isEmpty(bean.image.path)) {
                        imagePaths.put(bean.image.path);
                    }
                } else {
                    buffer.append(bean.content.trim());
                }
                items.put(bean.toJson());
            }

            if (noteData == null) {
                noteData = new JSONObject();
            }
            noteData.put("items", items);
            if (encrypted) {
                // Written as a string; loadNote reads it back with optInt.
                noteData.put("encrypt", "1");
            } else if (noteData.has("encrypt")) {
                noteData.remove("encrypt");
            }
            if (remindJson != null) {
                noteData.put("remind", remindJson);
            } else if (noteData.has("remind")) {
                noteData.remove("remind");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A note with no text, no title and no image is not stored at all and the activity just
        // finishes.
        if (!TextUtils.isEmpty(buffer.toString()) || !TextUtils.isEmpty(title) || imagePaths.length() >= 1) {
            long id = NoteStore.getInstance(getApplicationContext())
                    .saveNote(noteId, folderId, title, buffer.toString(), imagePaths.toString(), noteData.toString(), createTime);
            if (id <= 0) {
                // A failed store returns before finish, so the editor stays open with its content.
                return;
            }
            // Only a brand-new note flags the note count as changed and may hand URL-like content
            // to RecordSaver.
            if (noteId == -1) {
                Flags.countChanged = true;
                String content = buffer.toString();
                if (content.startsWith("http")) {
                    try {
                        // Content starting with "http" is URL-decoded as UTF-8 before being saved
                        // in the background; a decoding error only skips that step.
                        content = URLDecoder.decode(content, "utf-8");
                        RecordSaver.getInstance(getApplicationContext()).saveInBackground(id, content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            startService(new Intent(getApplicationContext(), SynService.class));
            Intent intent = new Intent();
            // Returns the noteId field, which is still -1 here for a note that was just created.
            intent.putExtra("noteId", noteId);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handled request reads extras from data, so cancelled results stop here.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Folder pick: the header changes only when the folder id differs, using the returned name
        // as given.
        if (requestCode == 2) {
            long newFolderId = data.getLongExtra("folderId", 0);
            String name = data.getStringExtra("folderName");
            if (folderId != newFolderId) {
                folderId = newFolderId;
                headerText.setText(dateText + "    #" + name + "#");
            }
            return;
        }
        // Picture pick: each returned entry is a JSON string parsed into a PicPathInfo and
        // inserted as an image block near the focused block.
        if (requestCode == 100) {
            ArrayList<String> images = data.getStringArrayListExtra("pictures");
            if (images == null || images.size() == 0) {
                return;
            }
            try {
                // If no block matches the tag, pos is the child count and getChildAt yields null,
                // so the next call throws and the catch drops the whole insert.
                int pos = findChildIndex(focusedTag);
                NoteBlockView item = (NoteBlockView) itemContainer.getChildAt(pos);
                NoteItem noteItem = item.getItem();
                EditText editText = item.getEditText();
                if (editText != null) {
                    String text = editText.getText().toString();
                    int cursorIndex = editText.getSelectionStart();
                    // Cursor at the start: moving pos back one makes the images land before the
                    // focused block.
                    if (cursorIndex == 0) {
                        pos--;
                    } else if (cursorIndex < text.length()) {
                        // split the focused block at the cursor; the tail becomes a new block after it
                        boolean renumber = false;
                        editText.setText(text.substring(0, cursorIndex));
                        text = text.substring(cursorIndex);
                        NoteItem newItem = new NoteItem();
                        if (noteItem != null) {
                            if (noteItem.style == 0 || noteItem.style == 2 || noteItem.style == 5) {
                                newItem.copyFrom(noteItem);
                            } else if (noteItem.style == 1) {
                                newItem.copyFrom(noteItem);
                                // A numbered tail continues its list: splitting item 3 makes the
                                // tail 4, and renumbering makes later items of the same list 5, 6
                                // and so on.
                                newItem.number++;
                                renumber = true;
                            }
                        }
                        newItem.content = text;
                        // Tail goes to pos + 1. Images then enter at pos + 1, pos + 2…, pushing
                        // the tail down so they sit between head and tail; with pos 2 and two
                        // images, the order becomes head, image, image, tail.
                        addItemAt(pos, newItem);
                        if (renumber) {
                            renumberItems(pos + 1, newItem.numberTag, newItem.number);
                        }
                    } else if (pos == itemContainer.getChildCount() - 1) {
                        addItemAt(pos, null);
                    }
                }

                int size = images.size();
                for (int i = 0; i < size; i++) {
                    PicPathInfo source = new PicPathInfo();
                    source.parseJson(images.get(i));
                    NoteItem picItem = new NoteItem();
                    picItem.style = 3;
                    picItem.image = new NoteItem.ImageInfo();
                    // The image is compressed into the cache directory and the block stores the
                    // compressed copy's path and size, not the picked file.
                    PicPathInfo compressed = ImageUtils.compressImage(source.path, AppSettings.cacheDir);
                    picItem.image.path = compressed.path;
                    picItem.image.width = compressed.width;
                    picItem.image.height = compressed.height;
                    addItemAt(pos + i, picItem);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        // Remind result: an empty "remind" extra clears the reminder, otherwise its JSON replaces
        // it; the two reminder icons are swapped to match.
        if (requestCode == 20) {
            try {
                String remindStr = data.getStringExtra("remind");
                if (TextUtils.isEmpty(remindStr)) {
                    remindJson = null;
                } else {
                    remindJson = new JSONObject(remindStr);
                }
                if (remindJson != null) {
                    remindOffIcon.setVisibility(View.INVISIBLE);
                    remindOnIcon.setVisibility(View.VISIBLE);
                } else {
                    remindOffIcon.setVisibility(View.VISIBLE);
                    remindOnIcon.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Matches the first child whose tag, as a string, ends with the given tag's string; a null tag
     * is compared as "null". Returns the child count when nothing matches.
     */
    public final int findChildIndex(Object tag) {
        int count = itemContainer.getChildCount();
        try {
            String tagStr = String.valueOf(tag);
            for (int i = 0; i < count; i++) {
                if (String.valueOf(itemContainer.getChildAt(i).getTag()).endsWith(tagStr)) {
                    return i;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Returns null for an index with no block, because the null child throws on getItem and the
     * catch falls through.
     */
    public final NoteItem getItemBean(int index) {
        try {
            NoteBlockView item = (NoteBlockView) itemContainer.getChildAt(index);
            return item.getItem();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a block with the shared listeners and places it at index + 1, so -1 means the top and
     * the current last index means append; the new block then takes the keyboard.
     */
    public final NoteBlockView addItemAt(int index, NoteItem data) {
        NoteBlockView item = new NoteBlockView(getApplicationContext(), data, keyListener, focusListener,
                removeListener);
        if (index < 0) {
            EditText editText = item.getEditText();
            if (editText != null) {
                editText.setHint("请输入内容");
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Passing index + 1 beyond the child count would make addView throw, so callers keep index
        // between -1 and the last index.
        itemContainer.addView(item, index + 1, params);
        item.showKeyboard(this);
        return item;
    }

    /**
     * Renumbers later type-1 items that share listId as their numberTag, starting after
     * startIndex + 1. With fromNumber 3, they become 4, 5, 6… Other items are skipped without
     * breaking the sequence.
     */
    public final void renumberItems(int startIndex, int listId, int fromNumber) {
        int count = itemContainer.getChildCount();
        // With fromNumber 3, the first matching item after the start becomes 4.
        int number = fromNumber + 1;
        for (int i = startIndex + 1; i < count; i++) {
            NoteBlockView item = (NoteBlockView) itemContainer.getChildAt(i);
            NoteItem bean = item.getItem();
            if (bean.style == 1 && bean.numberTag == listId) {
                bean.number = number;
                // Saves the text before applyNoteType redraws the number, so edited text is kept.
                item.saveText();
                item.applyNoteType();
                number++;
            }
        }
    }

    /**
     * Shows a different set of toolbar icons for styles 1, 2 and 5; any other style, and a null
     * item, get the default set of text, picture and check icons.
     */
    public final void updateIcons(NoteItem item) {
        if (item != null) {
            int type = item.style;
            if (type == 1) {
                textIcon.setVisibility(View.INVISIBLE);
                pictureIcon.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.VISIBLE);
                voiceIcon.setVisibility(View.VISIBLE);
                sketchIcon.setVisibility(View.INVISIBLE);
                musicIcon.setVisibility(View.INVISIBLE);
            } else if (type == 2) {
                textIcon.setVisibility(View.VISIBLE);
                pictureIcon.setVisibility(View.INVISIBLE);
                checkIcon.setVisibility(View.VISIBLE);
                voiceIcon.setVisibility(View.INVISIBLE);
                sketchIcon.setVisibility(View.VISIBLE);
                musicIcon.setVisibility(View.INVISIBLE);
            } else if (type == 5) {
                textIcon.setVisibility(View.VISIBLE);
                pictureIcon.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.INVISIBLE);
                voiceIcon.setVisibility(View.INVISIBLE);
                sketchIcon.setVisibility(View.INVISIBLE);
                musicIcon.setVisibility(View.VISIBLE);
            } else {
                textIcon.setVisibility(View.VISIBLE);
                pictureIcon.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.VISIBLE);
                voiceIcon.setVisibility(View.INVISIBLE);
                sketchIcon.setVisibility(View.INVISIBLE);
                musicIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            textIcon.setVisibility(View.VISIBLE);
            pictureIcon.setVisibility(View.VISIBLE);
            checkIcon.setVisibility(View.VISIBLE);
            voiceIcon.setVisibility(View.INVISIBLE);
            sketchIcon.setVisibility(View.INVISIBLE);
            musicIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any failure to find or read the block leaves the icons unchanged.
     */
    public final void updateIconsByTag(String tag) {
        try {
            int index = findChildIndex(tag);
            NoteBlockView item = (NoteBlockView) itemContainer.getChildAt(index);
            NoteItem bean = item.getItem();
            updateIcons(bean);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final int getNavigationBarHeight() {
        Resources res = activity.getResources();
        // Reads the platform's own navigation bar dimension by name from the "android" package.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(id);
    }

    // Height hidden below the visible window frame, i.e. the soft keyboard height
    public final int measureKeyboardHeight() {
        // rect.bottom is the lowest visible pixel of the window; anything below it is taken as
        // covered.
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int screenHeight = dm.heightPixels;
        int windowHeight = getResources().getDisplayMetrics().heightPixels;
        int navHeight = getNavigationBarHeight();
        // Difference between the real display height and the app's display height, compared with
        // the navigation bar height to decide the reference height.
        int withNav = screenHeight - windowHeight;
        // Equal: the bar is already outside the app's height, so use it. With real 2340, app 2214
        // and bar 126, the reference is 2214, and a visible bottom of 1400 gives 814.
        if (withNav == navHeight) {
            screenHeight = windowHeight;
        } else if (withNav > navHeight) {
            screenHeight = screenHeight - navHeight;
        }
        return screenHeight - rect.bottom;
    }

    public final void hideStylePanel() {
        // Nothing to undo when the panel is already hidden or gone.
        if (stylePanelContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editArea.getLayoutParams();
        // Restores the edit area to the height recorded before the panel was shown.
        params.height = editAreaHeight;
        editArea.setLayoutParams(params);
        stylePanelContainer.setVisibility(View.GONE);
        refreshFocusedItem();
        // Further layout reset runs 150 ms later, after the keyboard has had time to come back.
        stylePanelContainer.postDelayed(new ResetLayoutRunnable(this), 150);
    }

    /**
     * Brings the keyboard back to the block that last had focus; a missing block is caught and
     * ignored.
     */
    public void refreshFocusedItem() {
        try {
            int index = findChildIndex(focusedTag);
            NoteBlockView item = (NoteBlockView) itemContainer.getChildAt(index);
            item.showKeyboard(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView returns null when no decor view exists yet, in which case there is no
        // window token and nothing is hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
