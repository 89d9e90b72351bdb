/*
 * Adapter for a RecyclerView that shows a fixed "add" row at position 0 followed by one row per
 * Folder, so adapter position p maps to folders index p - 1. setFolders only stores the reference,
 * so callers must call notifyDataSetChanged themselves. Click and long-click listeners are
 * attached at bind time only when an AdapterListener was given. They report folder indices, not
 * adapter positions, back to that listener.
 */
package app.folder.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import cn.teldeza.water.R;

/**
 * 展示文件夹列表数据的适配器
 */
public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int typeAdd = -1;
    public final int typeFolder = 1;
    /**
     * Read by reference, not copied. It is null until setFolders is called, and while null
     * getItemCount returns 0, so even the add row is hidden.
     */
    public ArrayList<Folder> folders;
    public AdapterListener listener;

    public interface AdapterListener {
        // 点击新建项的事件
        void onAddClick();
        // 点击某个文件夹项的事件
        void onItemClick(int pos);
        // 长点击某个文件夹项的事件
        void onItemLongClick(int pos);
    }

    public FolderAdapter(AdapterListener listener) {
        this.listener = listener;
    }

    public void setFolders(ArrayList<Folder> folders) {
        this.folders = folders;
    }

    @Override
    public int getItemCount() {
        if (folders == null) return 0;
        // 多出一个新建项，索引 0 位置
        return folders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) { // 新建项
            return typeAdd;
        } else { // 文件夹项
            return typeFolder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // viewType values come from getItemViewType(int), so they must match typeAdd and typeFolder.
        if (viewType == typeAdd) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_folder_add, parent, false);
            // The add row binds no data and only needs its click listener.
            return new AddViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_folder, parent, false);
            return new FolderViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // 新建项，其 list 不绑定数据，所以与文件夹项分开处理
        if (type == typeAdd) {
            AddViewHolder f = (AddViewHolder) holder;
            // 设置点击事件（不为 null 才可设置）
            if (listener != null) {
                f.itemView.setOnClickListener(new AddFolderClickListener(this));
            }
        } else if (type == typeFolder) {
            FolderViewHolder f = (FolderViewHolder) holder;
            // 为各个模板视图对象，设置显示的数据
            Folder folder = folders.get(position - 1);
            f.nameView.setText(folder.folderName);
            // A count of 0 shows an empty label rather than "0".
            f.countView.setText(folder.count > 0 ? String.valueOf(folder.count) : "");
            // 设置点击、长点击事件（不为 null 才可设置）
            if (listener != null) {
                // The listeners capture the adapter position, and ItemClickListener subtracts 1
                // before calling onItemClick. A recycled holder gets new listeners on each bind,
                // which replace the old ones.
                f.itemView.setOnClickListener(new ItemClickListener(this, position));
                f.itemView.setOnLongClickListener(new ItemLongClickListener(this, position));
            }
        }
    }

    // 使用内部类实现 ViewHolder
    class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView countView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_main_folder_icon);
            nameView = itemView.findViewById(R.id.item_main_folder_et);
            countView = itemView.findViewById(R.id.item_main_folder_count);
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {

        public AddViewHolder(View itemView) {
            super(itemView);
        }
    }
}
