/*
 * Shows one note's details in a RecyclerView and handles its edit, move, delete, remind and share
 * actions. onCreate reads the note id from the launching Intent, binds views and starts a
 * background load. Saves, moves and deletes are queued on the shared TaskExecutor, each task built
 * with this activity. Results from other screens update noteData and the adapter, and finish()
 * hands the note id back when noteChanged is set. The static get and set helpers reach this
 * activity's fields through an activity argument.
 */
package cn.teldeza.water.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.ui.PasswordPad;
import app.almanac.AlmanacAdapter;
import app.almanac.DeleteNoteTask;
import app.almanac.LoadNoteTask;
import app.almanac.MoveNoteTask;
import app.almanac.NoteDetailsActionListener;
import app.almanac.NoteDetailsHandler;
import app.almanac.NoteEditClickListener;
import app.almanac.NoteMenuListener;
import app.almanac.NoteRecord;
import app.almanac.PasswordPromptListener;
import app.almanac.SaveNoteTask;
import app.almanac.ScreenshotCallback;
import app.config.AppSettings;
import app.core.OptionListFragment;
import app.core.TaskExecutor;
import app.notes.util.ScrollCapturer;
import app.util.CommonUtils;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class NoteDetailsActivity extends YSBaseActivity {

    /**
     * Built with this activity, like each listener field below, so one instance serves one screen.
     */
    public Handler handler = new NoteDetailsHandler(this);
    public boolean noteChanged = false;
    public NoteRecord noteData = new NoteRecord();
    /**
     * Minute-precision pattern in the device's default locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Stays -1 until onCreate reads the "noteId" extra, and stays -1 if that extra is missing.
     */
    public long noteId = -1;
    public JSONObject detailJson;//笔记详情json
    public AlmanacAdapter detailAdapter;//笔记详情adapter
    public RelativeLayout passwordPanel;//密码面板layout
    public RecyclerView recyclerView;
    /**
     * actionNote and requestNote share the value 1, as do actionFolder and requestFolder, but they
     * are separate constants.
     */
    public final int actionNote = 1;//笔记操作
    public final int actionFolder = 2;//笔记夹操作
    /**
     * Matched against requestCode in onActivityResult.
     */
    public final int requestNote = 1;//笔记请求操作
    public final int requestFolder = 2;//笔记夹的请求操作
    public final int requestRemind = 3;
    public OptionListFragment dialog;
    public TextView dateText;//更新日期
    /**
     * Read and changed through isUnlocked and setUnlocked.
     */
    public boolean unlocked = false;//加密笔记是否已解锁
    public PasswordPad passwordPad;//密码输入面板
    /**
     * Built once per instance from AppSettings.cacheDir when the activity is constructed.
     */
    public String screenshotPath = AppSettings.cacheDir + "screen.png";
    public OptionListFragment.OptionSelectListener dialogListener = new NoteMenuListener(this);
    public AlmanacAdapter.OnItemActionListener detailListener = new NoteDetailsActionListener(this);
    public View.OnClickListener clickListener = new NoteEditClickListener(this);
    public PasswordPad.PwdCallback passwordListener = new PasswordPromptListener(this);
    public ScrollCapturer.ScrollCaptureCallback captureCallback = new ScreenshotCallback(this);

    /**
     * Each static setter returns the value it stored, like an assignment expression.
     */
    public static OptionListFragment setDialog(NoteDetailsActivity activity, OptionListFragment dialog) {
        activity.dialog = dialog;
        return dialog;
    }

    public static NoteRecord getNoteData(NoteDetailsActivity activity) {
        return activity.noteData;
    }

    public static AlmanacAdapter setDetailAdapter(NoteDetailsActivity activity, AlmanacAdapter detailAdapter) {
        activity.detailAdapter = detailAdapter;
        return detailAdapter;
    }

    public static PasswordPad setPasswordPad(NoteDetailsActivity activity, PasswordPad passwordPad) {
        activity.passwordPad = passwordPad;
        return passwordPad;
    }

    public static JSONObject setDetailJson(NoteDetailsActivity activity, JSONObject detailJson) {
        activity.detailJson = detailJson;
        return detailJson;
    }

    /**
     * Only queues the save; the call returns before the write happens.
     */
    public static void requestSaveNoteData(NoteDetailsActivity activity, int mode) {
        activity.saveNoteData(mode);
    }

    public static void requestDeleteNote(NoteDetailsActivity activity, long noteId) {
        activity.deleteNote(noteId);
    }

    public static boolean setUnlocked(NoteDetailsActivity activity, boolean unlocked) {
        activity.unlocked = unlocked;
        return unlocked;
    }

    public static boolean isUnlocked(NoteDetailsActivity activity) {
        return activity.unlocked;
    }

    public static boolean setNoteChanged(NoteDetailsActivity activity, boolean noteChanged) {
        activity.noteChanged = noteChanged;
        return noteChanged;
    }

    public static JSONObject getDetailJson(NoteDetailsActivity activity) {
        return activity.detailJson;
    }

    public static RelativeLayout getPasswordPanel(NoteDetailsActivity activity) {
        return activity.passwordPanel;
    }

    public static String getScreenshotPath(NoteDetailsActivity activity) {
        return activity.screenshotPath;
    }

    public static TextView getDateText(NoteDetailsActivity activity) {
        return activity.dateText;
    }

    public static PasswordPad.PwdCallback getPasswordListener(NoteDetailsActivity activity) {
        return activity.passwordListener;
    }

    public static AlmanacAdapter getDetailAdapter(NoteDetailsActivity activity) {
        return activity.detailAdapter;
    }

    public static AlmanacAdapter.OnItemActionListener getDetailListener(NoteDetailsActivity activity) {
        return activity.detailListener;
    }

    public static RecyclerView getRecyclerView(NoteDetailsActivity activity) {
        return activity.recyclerView;
    }

    public static PasswordPad getPasswordPad(NoteDetailsActivity activity) {
        return activity.passwordPad;
    }

    public static long getNoteId(NoteDetailsActivity activity) {
        return activity.noteId;
    }

    public static OptionListFragment getDialog(NoteDetailsActivity activity) {
        return activity.dialog;
    }

    public static OptionListFragment.OptionSelectListener getDialogListener(NoteDetailsActivity activity) {
        return activity.dialogListener;
    }

    public static void requestShareView(NoteDetailsActivity activity) {
        activity.showShareView();
    }

    public static SimpleDateFormat getDateFormat(NoteDetailsActivity activity) {
        return activity.dateFormat;
    }

    //处理上一个页面的回调
    @Override
    public void finish() {
        // Without a change, no result is set, so the caller gets Activity's default
        // RESULT_CANCELED.
        if (noteChanged) {//笔记有改动，返回笔记id
            Intent intent = new Intent();
            intent.putExtra("noteId", noteId);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean shouldUseTranslucentStatusBar() {
        return true;
    }

    //处理其他页面返回的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {//页面结果返回
            if (requestCode == requestNote) {//笔记请求操作
                // A result for a different note is ignored. A match sets noteChanged, so finish()
                // reports it, and then reloads.
                if (data.getLongExtra("noteId", -1) == noteId) {//请求的是当前笔记,更新页面数据.
                    noteChanged = true;
                    loadDetail();
                }
            } else if (requestCode == requestFolder) {//笔记夹请求操作
                // A missing folderId reads as 0. Only a folder that differs from the current one
                // triggers an update.
                long folderId = data.getLongExtra("folderId", 0);
                String folderName = data.getStringExtra("folderName");
                if (noteData.folderId != folderId) {
                    //更新笔记所属文件夹
                    noteData.folderId = folderId;
                    noteData.folderName = folderName;
                    detailAdapter.notifyDataSetChanged();
                    // Called after noteData holds the new folder, so the move task built from this
                    // activity is queued with it in place.
                    moveNote();
                }
            } else if (requestCode == 20) {//提醒请求操作
                try {
                    String remindInfo = data.getStringExtra("remind");
                    // An empty or missing remind string clears the reminder.
                    if (TextUtils.isEmpty(remindInfo)) {
                        noteData.remind = null;
                    } else {
                        noteData.remind = new JSONObject(remindInfo);
                    }
                    detailAdapter.setRemind(noteData.remind);
                    detailAdapter.notifyDataSetChanged();
                    // Saves with mode 2 once the adapter shows the new reminder.
                    saveNoteData(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.activity_note_details);
        setupContentGroup ((ViewGroup) findViewById(R.id.session_view));
        // Unlike the base class check, this always overwrites the shared color, even when it is
        // already set.
        AppSettings.defaultTextColor = getResources().getColor(R.color.bg_item_color2);
        // Copied into noteData, so tasks built later see the same id.
        noteId = getIntent().getLongExtra("noteId", noteId);
        noteData.noteId = noteId;
        bindViews();
    }

    /**
     * 绑定页面中指定控件
     */
    public final void bindViews() {
        // backClickListener is used here as an existing field.
        findViewById(R.id.action_back).setOnClickListener(backClickListener);
        findViewById(R.id.details_action_edit).setOnClickListener(clickListener);
        findViewById(R.id.details_action_menu).setOnClickListener(clickListener);
        recyclerView = findViewById(R.id.detail_recycler_view);
        // Scrollbar width of 3 dp, converted to pixels for this device.
        recyclerView.setScrollBarSize(CommonUtils.dpToPx(getApplicationContext(), 3.0F));
        // 布局管理器。
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        passwordPanel = findViewById(R.id.reminder_panel);

        dateText = findViewById(R.id.modify_date);
        dateText.setOnClickListener(clickListener);
        // Called last, so recyclerView, passwordPanel and dateText are already assigned when the
        // load starts.
        loadDetail();//加载笔记数据
    }

    //移动笔记到所选文件夹
    public final void moveNote() {
        // Each call queues a new task. Calls run in whatever order the shared executor gives.
        TaskExecutor.getInstance().executor.execute(new MoveNoteTask(this));
    }

    /**
     * The id is passed in rather than read from the field, so it may differ from noteId.
     */
    public final void deleteNote(long noteId){
        TaskExecutor.getInstance().executor.execute(new DeleteNoteTask(this, noteId));
    }
    public final void saveNoteData(int mode){
        TaskExecutor.getInstance().executor.execute(new SaveNoteTask(this, mode));
    }
    //在新线程中加载笔记数据
    public final void loadDetail() {
        // Each call starts its own thread instead of using the TaskExecutor queue. A load is
        // therefore not ordered against queued save, move or delete tasks.
        Thread thread = new Thread(new LoadNoteTask(this));
        thread.start();
    }

    public final void showShareView(){
        // The date line shows over the list's foot while the capture runs, outside the captured
        // view; ScreenshotCallback hides it again.
        dateText.setVisibility(View.VISIBLE);
        // Captures the content view together with the scrolled list, and reports the result to
        // captureCallback.
        ScrollCapturer capture = new ScrollCapturer(findViewById(R.id.content_view), recyclerView, captureCallback);
        // The capture takes its color argument from a color resource.
        capture.startCapture(getResources().getColor(R.color.bg_item_color5));
    }
}
