/*
 * Shows the folder list in browse mode, or in select mode, where a tap returns the chosen folder
 * to folderSelectListener. Database work runs in short-lived threads (LoadFoldersTask,
 * UpdateCountsTask, RenameTask, DeleteTask), which report back through uiHandler with one of the
 * msg codes. Within this code only UiHandler assigns the folders field. Only a browsing instance
 * subscribes to SynResult events. The shared Flags.folderChanged and Flags.countChanged record
 * reloads that are owed while it is not resumed, or that a select-mode instance caused, and
 * onResume() acts on them.
 */
package app.folder.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

import app.core.base.ui.BaseFragment;
import app.core.Flags;
import app.core.OptionListFragment;
import app.folder.model.SynResult;
import cn.teldeza.water.R;

/**
 * 展示文件夹的 Fragment 碎片
 * 1、非选择模式下点击文件夹打开其内容，选择模式下通过回调返回所选文件夹；
 * 2、该 Fragment 与 FolderAdapter、FolderEditDialog 相配合实现文件夹的各项操作。
 */
public class FolderFragment extends BaseFragment {
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public FolderAdapter adapter;
    public OptionListFragment menuDialog; // 菜单对话框
    public FolderEditDialog editDialog; // 文件夹名称编辑对话框
    public View folderView; // 本页面的主模板对象
    /**
     * Fixed at construction. It decides what a tap does and whether the EventBus registration and
     * the Flags checks happen.
     */
    public boolean selectMode = false; // 主要用于区分当前是单纯查看页，还是外部选择页
    public FolderSelectListener folderSelectListener;
    /**
     * Message codes for uiHandler: the tasks send them and UiHandler compares msg.what against
     * them.
     */
    public final int msgRefresh = 1;
    public final int msgRename = 2;
    public final int msgDelete = 3;
    public final int msgCounts = 4;
    /**
     * Shared list: worker tasks fill a new one and uiHandler swaps it in, so the adapter's list
     * never changes under it.
     */
    public ArrayList<Folder> folders = new ArrayList<>();
    public FolderAdapter.AdapterListener folderClickListener = new FolderClickListener(this);
    public FolderEditDialog.FolderEditCallback folderEditListener = new FolderEditListener(this);
    public OptionListFragment.OptionSelectListener menuItemListener = new MenuItemListener(this);
    /**
     * UiHandler calls Handler's no-argument constructor implicitly, so it binds to the Looper of
     * the thread that constructs this fragment.
     */
    public Handler uiHandler = new UiHandler(this);

    // 初始化单纯查看页，默认
    public FolderFragment() {
        this(false, null);
    }

    // 外部进入选择模式，需指定回调事件，返回选择的文件夹
    public FolderFragment(boolean selectMode, FolderSelectListener listener) {
        this.selectMode = selectMode;
        this.folderSelectListener = listener;
    }

    @Override
    public void onDestroyView() {
        // Mirrors setupViews, which registers only when not in select mode.
        if (!selectMode) {
            // 注销 EventBus 事件监听
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!selectMode) {
            // A pending folder change takes precedence and also clears countChanged, because the
            // msgRefresh handling calls loadCounts anyway.
            if (Flags.folderChanged) {
                Flags.folderChanged = false;
                Flags.countChanged = false;
                loadFolders();
            } else if (Flags.countChanged) {
                Flags.countChanged = false;
                loadCounts();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        // 初始化本页面模板对象
        folderView = inflater.inflate(R.layout.card_main_folder, null);
        return folderView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    public final void setupViews() {
        if (!selectMode) {
            // Clearing both flags before the first load drops changes flagged earlier, since that
            // load reads everything fresh.
            Flags.folderChanged = false;
            Flags.countChanged = false;
            // 注册 EventBus 事件监听
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        refreshLayout = folderView.findViewById(R.id.folder_refresh);
        recyclerView = folderView.findViewById(R.id.folder_rv);
        // 把布局管理器设置给 RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // 下拉刷新的监听器
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        // 加载文件夹数据
        loadFolders();
    }

    // 加载文件夹数据，含：1、数据库中的真实数据；2、一个特殊的、虚拟的“所有文件夹”项
    public final void loadFolders() {
        // Each call starts a new thread; with overlapping loads, the list handled last is shown.
        new Thread(new LoadFoldersTask(this)).start();
    }

    // 更新文件夹的笔记数量
    public final void loadCounts() {
        // Counts are written into the Folder objects of the current list, so before the first load
        // this updates nothing.
        new Thread(new UpdateCountsTask(this)).start();
    }

    // 生成一个与当前集合元素不重复的文件夹名称
    public final String nextFolderName() {
        // Only the keys matter; the map acts as a set of existing names.
        HashMap<String, String> nameMap = new HashMap<>();
        int size = folders.size();
        for (int i = 0; i < size; i++) {
            nameMap.put(folders.get(i).folderName, "");
        }
        // Counts up from 1 until a name is free. For example, with 新建文件夹1 and 新建文件夹2 present it
        // returns 新建文件夹3, and it ends because the list is finite.
        int n = 1;
        while (true) {
            String name = "新建文件夹" + n;
            if (!nameMap.containsKey(name)) return name;
            n++;
        }
    }

    public final void startRename(long folderId) {
        new Thread(new RenameTask(this, folderId)).start();
    }

    public final void startDelete(long folderId) {
        new Thread(new DeleteTask(this, folderId)).start();
    }

    //////////////////////////// Event Bus Event ///////////////////////////////////

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynResultEvent(SynResult e) {
        // Synced folders need a full reload; if only notes were synced, counts are enough; both zero
        // does nothing.
        if (e.foldersSynced > 0) {
            // When not resumed the work is deferred through the flags that onResume() checks.
            if (resumed) {
                Flags.folderChanged = false;
                Flags.countChanged = false;
                loadFolders();
            } else {
                // countChanged is left as is, since onResume() clears it when it handles
                // folderChanged.
                Flags.folderChanged = true;
            }
        } else if (e.notesSynced > 0) {
            if (resumed) {
                Flags.countChanged = false;
                loadCounts();
            } else {
                Flags.countChanged = true;
            }
        }
    }

    //////////////////////////// Callback Class ///////////////////////////////////

    // 选择结果的回调接口
    public interface FolderSelectListener {
        /**
         * Called by FolderClickListener with the tapped folder's id and name. The id can be 0 for
         * the all-folders entry.
         */
        void onFolderSelected(long folderId, String folderName);
    }
}
