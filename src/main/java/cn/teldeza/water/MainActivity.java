/*
 * Runs the app's main screen: a bottom bar of four tabs, each with a title and a normal and a
 * selected icon, switches which of four fragments is visible in R.id.content. switchTab creates
 * each fragment the first time its tab is opened, hides the others, and shows the chosen one in a
 * single transaction. The activity keeps only weak references to the fragments, so when a
 * reference has been cleared, the fragment with that tag is removed and a fresh one is added.
 * onCreate reads the stored privacy agreement flag. Only once that flag equals 1 does it request
 * the phone-state permission and, from initViews, post a delayed message 1 to the handler;
 * initNotice handles the launch intent's jump action, fetches content and starts the notice
 * service.
 */
package cn.teldeza.water;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.core.base.ui.BaseFragment;
import app.config.AppSettings;
import app.ui.main.CalendarNoteListener;
import app.ui.main.MainHandler;
import app.ui.main.MainNavClickListener;
import app.ui.main.NewNoteClickListener;
import app.ui.main.RefreshListener;
import app.account.ui.AccountSession;
import app.calendar.CalendarFragment;
import app.core.AppPrefs;
import app.core.ContentLoader;
import app.folder.ui.FolderFragment;
import app.mine.MineFragment;
import app.feed.adapter.NoteListFragment;
import app.notes.util.NoteTextFormatter;

import cn.teldeza.water.common.YSBaseActivity;
import cn.teldeza.water.service.NoticeService;
import cn.teldeza.water.service.SynService;

import java.lang.ref.WeakReference;

//首页
public class MainActivity extends YSBaseActivity{
    /**
     * A null reference, or one whose get() returns null, makes switchTab build a new fragment.
     * Before that, transaction() removes any older fragment that the fragment manager still holds
     * under the same class-name tag.
     */
    public WeakReference<NoteListFragment> firstFragmentRef;
    public WeakReference<CalendarFragment> secondFragmentRef;
    public WeakReference<FolderFragment> thirdFragmentRef;
    public WeakReference<MineFragment> fourthFragmentRef;
    //设置管理器
    public AppPrefs settingsManager;
    public ContentLoader contentLoader;
    //控件
    public TextView[] tvs = new TextView[4];
    public ImageView[] ivs = new ImageView[4];
    public ImageView[] ivs_selected = new ImageView[4];
    public RelativeLayout container;
    public TextView title;
    public ImageView img;
    /**
     * Starting at -1 keeps the equality guard in switchTab from skipping the first switchTab(0).
     */
    public int currentTab = -1;//当前tab页的索引
    /**
     * One shared listener handles the four tabs, the title, the header image, the two extra
     * new-note buttons and the privacy accept/reject buttons.
     */
    public View.OnClickListener listener = new MainNavClickListener(this);
    //共用的日历监听
    public CalendarFragment.CalendarCallback fragmentListener = new CalendarNoteListener(this);
    public ContentLoader.LoadCallback dailyShowListener = new RefreshListener(this);
    public final int mode = 1;

    /**
     * initViews sends message 1 to this handler 500 ms after layout, but only when the agreement
     * flag is 1.
     */
    public Handler handler = new MainHandler(MainActivity.this);
    /**
     * 切换翻页
     */
    public final void switchTab(int index) {
        // Selecting the tab that is already shown commits no transaction and changes no colours.
        if (currentTab == index) {
            return;
        }
        currentTab = index;
        int len = tvs.length;
        for (int i = 0; i < len; i++) {
            if (i == index) {
                tvs[i].setTextColor(getResources().getColor(R.color.google_blue));
                ivs[i].setVisibility(View.INVISIBLE);
                ivs_selected[i].setVisibility(View.VISIBLE);
            } else {
                tvs[i].setTextColor(getResources().getColor(R.color.third_black));
                ivs[i].setVisibility(View.VISIBLE);
                ivs_selected[i].setVisibility(View.INVISIBLE);
            }
        }
        // transaction() first hides every fragment that is still alive. After that, only the one
        // added or shown by the switch below stays visible.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        transaction(ft);

        switch (currentTab) {
            case 0:
                // For example, the first switch from tab 0 to tab 2 hides the note list and adds a
                // new FolderFragment; the next switch back only hides Folder and shows the same
                // note list.
                if (firstFragmentRef == null
                        || firstFragmentRef.get() == null) {
                    firstFragmentRef = new WeakReference<>(new NoteListFragment());
                    ft.add(R.id.content, firstFragmentRef.get(), NoteListFragment.class.getSimpleName());
                } else {
                    ft.show(firstFragmentRef.get());
                }
                break;
            case 1:
                if (secondFragmentRef == null
                        || secondFragmentRef.get() == null) {
                    // The calendar fragment is the only one built with a constructor argument, the
                    // shared calendar callback.
                    secondFragmentRef = new WeakReference<>(new CalendarFragment(fragmentListener));
                    ft.add(R.id.content, secondFragmentRef.get(), CalendarFragment.class.getSimpleName());
                } else {
                    ft.show(secondFragmentRef.get());
                }

                break;
            case 2:
                if (thirdFragmentRef == null
                        || thirdFragmentRef.get() == null) {
                    thirdFragmentRef = new WeakReference<>(new FolderFragment());
                    ft.add(R.id.content, thirdFragmentRef.get(), FolderFragment.class.getSimpleName());
                } else {
                    ft.show(thirdFragmentRef.get());
                }

                break;
            case 3:
                if (fourthFragmentRef == null
                        || fourthFragmentRef.get() == null) {
                    fourthFragmentRef = new WeakReference<>(new MineFragment());
                    ft.add(R.id.content, fourthFragmentRef.get(), MineFragment.class.getSimpleName());
                } else {
                    ft.show(fourthFragmentRef.get());
                }

                break;
            // An index outside 0..3 still becomes currentTab and greys out all four tabs, and the
            // commit then only hides the existing fragments.
            default:
                break;
        }
        ft.commit();
    }

    public final void transaction(FragmentTransaction transaction) {
        // These tag names must match the ones used by ft.add in switchTab, or findFragmentByTag
        // will not find a stale fragment.
        attachOrRestore(firstFragmentRef != null ? firstFragmentRef.get() : null,
                transaction,
                NoteListFragment.class.getSimpleName());//1

        attachOrRestore(secondFragmentRef != null ? secondFragmentRef.get() : null,
                transaction,
                CalendarFragment.class.getSimpleName());//2

        attachOrRestore(thirdFragmentRef != null ? thirdFragmentRef.get() : null,
                transaction,
                FolderFragment.class.getSimpleName());//3

        attachOrRestore(fourthFragmentRef != null ? fourthFragmentRef.get() : null,
                transaction,
                MineFragment.class.getSimpleName());//4

    }

    /**
     * A live fragment is hidden. A null one is looked up by tag name and, if found, removed. If
     * neither exists, nothing is called.
     */
    public final void attachOrRestore(BaseFragment fragment, FragmentTransaction transaction, String tagName) {
        if (fragment != null) {
            transaction.hide(fragment);
        } else {
            // 引用已失效时按tag查找已恢复的fragment
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tagName);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }

    }


    public final void handleJumpAction(Intent intent) {
        // The extra is passed to openDeepLink as read, so when the intent lacks it the value is
        // null.
        String action = intent.getStringExtra("jump_action");
        NoteTextFormatter.openDeepLink(MainActivity.this, action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 1 is passed on, and only to the note list fragment if
        // it is still alive; every other result stops after super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (firstFragmentRef != null && firstFragmentRef.get() != null) {
                    firstFragmentRef.get().onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pager);
        setupContentGroup((ViewGroup) findViewById(R.id.parent_layout));

        // settingsManager must be assigned here, before requestPhonePermission and initViews,
        // because both of them read it.
        settingsManager = AppPrefs.getInstance(getApplicationContext());
        //是否接受用户隐私政策
        if (settingsManager.getAgreement() != 1) {
            //还未同意隐私政策,弹出对话框
            findViewById(R.id.privacy_policy_dialog).setVisibility(View.VISIBLE);
        } else {
            // The permission is requested only after the policy has been accepted; until then the
            // overlay dialog is shown instead.
            requestPhonePermission();
        }
        // The main new-note button gets its own listener, unlike the other buttons wired in
        // initViews.
        findViewById(R.id.fragment_notelist_newnote).setOnClickListener(new NewNoteClickListener(this));

        initViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is handled but never stored with setIntent, so getIntent() in initNotice
        // still returns the intent that started the activity.
        handleJumpAction(intent);
    }

    public final void initViews() {
        tvs[0] = (TextView) findViewById(R.id.tab_title_1);
        tvs[1] = (TextView) findViewById(R.id.tab_title_2);
        tvs[2] = (TextView) findViewById(R.id.tab_title_3);
        tvs[3] = (TextView) findViewById(R.id.tab_title_4);

        ivs[0] = (ImageView) findViewById(R.id.tab_img_1);
        ivs[1] = (ImageView) findViewById(R.id.tab_img_2);
        ivs[2] = (ImageView) findViewById(R.id.tab_img_3);
        ivs[3] = (ImageView) findViewById(R.id.tab_img_4);

        ivs_selected[0] = (ImageView) findViewById(R.id.tab_img_1_selected);
        ivs_selected[1] = (ImageView) findViewById(R.id.tab_img_2_selected);
        ivs_selected[2] = (ImageView) findViewById(R.id.tab_img_3_selected);
        ivs_selected[3] = (ImageView) findViewById(R.id.tab_img_4_selected);

        container = (RelativeLayout) findViewById(R.id.fl_caption_show);

        img = (ImageView) findViewById(R.id.main_activity_img);
        img.setOnClickListener(listener);

        title = (TextView) findViewById(R.id.tab_title);
        title.setOnClickListener(listener);

        findViewById(R.id.tab_1).setOnClickListener(listener);
        findViewById(R.id.tab_2).setOnClickListener(listener);
        findViewById(R.id.tab_3).setOnClickListener(listener);
        findViewById(R.id.tab_4).setOnClickListener(listener);

        findViewById(R.id.fragment_notelist_newnote_sys).setOnClickListener(listener);
        findViewById(R.id.fragment_notelist_newnote_scratch).setOnClickListener(listener);

        findViewById(R.id.accept_btn).setOnClickListener(listener);
        findViewById(R.id.reject_btn).setOnClickListener(listener);

        //默认显示第一个fragment
        switchTab(0);

        // 已登录时初始化用户信息
        if (!TextUtils.isEmpty(AppPrefs.getInstance(getApplicationContext()).getUserUid())) {
            // The user-info fetch and the sync service start only when a non-empty user uid is
            // stored.
            new AccountSession(MainActivity.this, null).startUserInfoFetch();
            //启动同步服务
            Intent ints = new Intent(getApplicationContext(), SynService.class);
            startService(ints);
        }

        // The flag is read again here; when the policy has not been accepted, no delayed message
        // is posted.
        boolean isAgree = settingsManager.getAgreement() == 1;
        if (isAgree) {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    public final void initNotice() {
        // getIntent() is the intent that launched the activity, so its jump_action is handled when
        // initNotice runs.
        handleJumpAction(getIntent());

        // The loader is created once and then reused, so calling initNotice again does not build a
        // second one.
        if (contentLoader == null) {
            contentLoader = new ContentLoader(this);
        }
        contentLoader.fetchHoliday();
        contentLoader.fetchDailyShow(dailyShowListener);
        Intent intent = new Intent(getApplicationContext(), NoticeService.class);
        // startService is called on every run of initNotice.
        startService(intent);
    }

    /**
     * 动态获取设备权限
     */
    public final void requestPhonePermission() {
        // AppSettings.sdkInt is filled in MainApplication.onCreate, so this relies on the application
        // having been created first.
        if (AppSettings.sdkInt >= Build.VERSION_CODES.M &&
                androidx.core.content.ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // The flag is set to true after each request below. It therefore tells a first request
            // apart from a later one.
            boolean isFirstRequest = settingsManager.isReadPhoneStatePermissionRequested();
            boolean shouldShowRequestReason = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.READ_PHONE_STATE);

            // Flag false means a request is made; flag true with a rationale to show also makes a
            // request. Flag true with no rationale makes no request, which after an earlier
            // request usually means the user chose not to be asked again.
            if (!isFirstRequest || isFirstRequest && shouldShowRequestReason) {
                // requestPermissions only exists from API 23, which the sdkInt check above
                // ensures. Request code 1001 comes back to the permission result callback.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        1001);
                settingsManager.setReadPhoneStatePermissionRequested(true);
            }
        }
    }
}
