/*
 * Dispatches toolbar clicks by view id. Buttons either start other screens, toggle the record
 * lock, open the style panel, or toggle a style on the focused block. Style toggles find the block
 * by the activity's current tag, change its NoteItem, refresh the view, report through
 * onItemStyleChanged and hide the style panel. Cases that end in return skip the shared
 * hideStylePanel call at the bottom. Only the image button, and the style button when it closes a
 * visible panel, break out to reach that call. Errors in the try-wrapped cases are printed and
 * ignored.
 */
package app.note.edit.listeners;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.AppPrefs;

import app.notes.style.NoteBlockView;
import app.notes.style.NoteItem;
import app.notes.style.StylePanel;

import cn.teldeza.water.R;
import cn.teldeza.water.edit.EditNoteActivity;
import cn.teldeza.water.folder.SelectFolderActivity;
import cn.teldeza.water.remind.RemindSelectActivity;
import cn.teldeza.water.selectpic.SelectPicsActivity;
import cn.teldeza.water.settings.RecordPwdActivity;

/**
 * 工具栏按钮点击监听器
 * 处理工具栏上各个按钮的点击事件
 */
public class ToolbarClickListener implements View.OnClickListener {

    /**
     * Package-private so that ShowEditorRunnable can reach the activity through this listener.
     */
    final EditNoteActivity activity;

    public ToolbarClickListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_menu_back:
                EditNoteActivity.onBackButtonClick(activity);
                return;

            case R.id.rl_menu_send: // 设置提醒按钮
                // 跳转到提醒选择界面
                Intent remindIntent = new Intent(activity, RemindSelectActivity.class);
                // The current reminder is passed as a string extra only when one is set.
                if (EditNoteActivity.getRemind(activity) != null) {
                    remindIntent.putExtra("remind", EditNoteActivity.getRemind(activity).toString());
                }
                // The request codes 20, 2 and 100 used in this switch let the activity tell apart
                // the results returned by each started screen.
                activity.startActivityForResult(remindIntent, 20);
                return;

            case R.id.tv_header: // 选择文件夹按钮
                // 跳转到文件夹选择界面
                Intent selectFolderIntent = new Intent(activity, SelectFolderActivity.class);
                activity.startActivityForResult(selectFolderIntent, 2);
                return;

            case R.id.iv_menu_share: // 录音加密按钮
                try {
                    // TextUtils.isEmpty covers both null and "". With no record password stored,
                    // the password screen opens and the lock state stays unchanged.
                    if (TextUtils.isEmpty(
                            AppPrefs.getInstance(activity.getApplicationContext())
                                    .getUserRecordPwd())) {
                        // 未设置密码，跳转到密码设置界面
                        Intent recordPwdIntent = new Intent(activity, RecordPwdActivity.class);
                        activity.startActivity(recordPwdIntent);
                        return;
                    }
                    // 切换加密状态及对应图标
                    EditNoteActivity.setRecordLocked(activity, !EditNoteActivity.isRecordLocked(activity));
                    EditNoteActivity.getUnlockedIcon(activity).setVisibility(
                            EditNoteActivity.isRecordLocked(activity) ? View.INVISIBLE : View.VISIBLE);
                    EditNoteActivity.getLockedIcon(activity).setVisibility(
                            !EditNoteActivity.isRecordLocked(activity) ? View.INVISIBLE : View.VISIBLE);
                    EditNoteActivity.hideStylePanel(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case R.id.iv_menu_more: { // 样式编辑按钮
                // 显示或隐藏样式编辑区域
                boolean gone = false;
                if (EditNoteActivity.getStylePanel(activity) == null) {
                    // 首次打开样式编辑区，初始化
                    RelativeLayout.LayoutParams styleLayoutParams =
                            (RelativeLayout.LayoutParams) EditNoteActivity.getStylePanelContainer(activity).getLayoutParams();
                    // On first open, the container's height is copied from the keyboard height
                    // stored by PostFocusLayoutRunnable.
                    styleLayoutParams.height = EditNoteActivity.getKeyboardHeight(activity);
                    EditNoteActivity.getStylePanelContainer(activity).setLayoutParams(styleLayoutParams);

                    EditNoteActivity.setStylePanel(activity, new StylePanel(activity,
                            EditNoteActivity.getStyleListener(activity)));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    EditNoteActivity.getStylePanelContainer(activity).addView(
                            EditNoteActivity.getStylePanel(activity).getRootView(), params);
                } else if (EditNoteActivity.getStylePanelContainer(activity).getVisibility()
                        == View.VISIBLE) {
                    // 样式编辑区已显示，隐藏它
                    gone = true;
                }

                if (gone) {
                    break;
                }

                // 恢复编辑区高度
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) EditNoteActivity.getEditArea(
                        activity).getLayoutParams();
                // The edit area is fixed at the stored edit-area height instead of MATCH_PARENT;
                // ResetLayoutRunnable later restores MATCH_PARENT.
                layoutParams.height = EditNoteActivity.getEditAreaHeight(activity);
                EditNoteActivity.getEditArea(activity).setLayoutParams(layoutParams);

                // 隐藏键盘
                activity.hideSoftInput();

                // 延迟显示样式编辑区
                int current = EditNoteActivity.indexOfTag(activity,
                        EditNoteActivity.getCurrentTag(activity));
                NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                        .getChildAt(current);
                NoteItem updateBean = current_child.getItem();
                // The focused block's item is bound before the panel is shown, so the panel's
                // controls start from that block's values.
                EditNoteActivity.getStylePanel(activity).bind(updateBean);
                // The panel becomes visible 100 ms later, after the call to hideSoftInput above.
                EditNoteActivity.getStylePanel(activity).getRootView().postDelayed(new ShowEditorRunnable(this), 100);
                return;
            }

            case R.id.iv_menu_delete: // 删除线按钮
                try {
                    int current = EditNoteActivity.indexOfTag(activity,
                            EditNoteActivity.getCurrentTag(activity));
                    NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                            .getChildAt(current);
                    NoteItem updateBean = current_child.getItem();

                    // 切换删除线状态
                    if (updateBean.style != 5) {
                        updateBean.style = 5;
                    } else {
                        updateBean.style = 0;
                    }

                    // 更新块状态
                    current_child.applyStyle();
                    current_child.applyTextAppearance();
                    EditNoteActivity.onItemStyleChanged(activity, updateBean);
                    EditNoteActivity.hideStylePanel(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case R.id.iv_menu_add:  // 引用按钮
                try {
                    int current = EditNoteActivity.indexOfTag(activity,
                            EditNoteActivity.getCurrentTag(activity));
                    NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                            .getChildAt(current);
                    NoteItem updateBean = current_child.getItem();

                    // 切换引用状态
                    if (updateBean.style != 2) {
                        updateBean.style = 2;
                    } else {
                        updateBean.style = 0;
                    }

                    // 更新块状态
                    current_child.applyStyle();
                    current_child.applyTextAppearance();
                    EditNoteActivity.onItemStyleChanged(activity, updateBean);
                    EditNoteActivity.hideStylePanel(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case R.id.iv_menu_edit:  // 复选框按钮
                try {
                    int current = EditNoteActivity.indexOfTag(activity,
                            EditNoteActivity.getCurrentTag(activity));
                    NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                            .getChildAt(current);
                    NoteItem updateBean = current_child.getItem();

                    boolean needUpdateIndex = false;
                    // 切换复选框状态
                    if (updateBean.style != 1) {
                        updateBean.style = 1;

                        // 继承前一项的序号
                        if (current > 0) {
                            NoteBlockView pre_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                                    .getChildAt(current - 1);
                            NoteItem pre_bean = pre_child.getItem();
                            if (pre_bean.style == 1) {
                                updateBean.numberTag = pre_bean.numberTag;
                                updateBean.number = pre_bean.number + 1;
                                needUpdateIndex = true;
                            }
                        }

                        // 继承后一项的序号
                        if (!needUpdateIndex && (current + 1) < EditNoteActivity.getBlockContainer(activity)
                                .getChildCount()) {
                            NoteBlockView next_child = (NoteBlockView) EditNoteActivity.getBlockContainer(
                                    activity).getChildAt(current + 1);
                            NoteItem next_bean = next_child.getItem();
                            if (next_bean.style == 1) {
                                updateBean.numberTag = next_bean.numberTag;
                                // This block joins the next block's list by taking its numberTag
                                // and its number, for example 1, and the renumbering from current
                                // starts at that number.
                                updateBean.number = next_bean.number;
                                needUpdateIndex = true;
                            }
                        }

                        // 如果没有可继承的序号，从1开始
                        if (!needUpdateIndex) {
                            // A fresh id from newListId starting at 1 gives a list that no
                            // neighbour shares, so needUpdateIndex stays false and no renumbering
                            // runs.
                            updateBean.numberTag = EditNoteActivity.newListId(activity);
                            updateBean.number = 1;
                        }
                    } else {
                        // 取消复选框
                        updateBean.style = 0;
                        // Turning style 1 off lowers the number and renumbers from this index, the
                        // same way the Delete key does in EditKeyListener.
                        updateBean.number = updateBean.number - 1;
                        needUpdateIndex = true;
                    }

                    // 更新块状态
                    current_child.applyStyle();
                    current_child.applyTextAppearance();
                    EditNoteActivity.onItemStyleChanged(activity, updateBean);

                    // 更新复选框的序号
                    if (needUpdateIndex) {
                        EditNoteActivity.renumberList(activity, current, updateBean.numberTag,
                                updateBean.number);
                    }

                    EditNoteActivity.hideStylePanel(activity);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case R.id.iv_menu_pic:  // 插入图片按钮
                // 跳转到图片选择界面
                Intent imageIntent = new Intent(activity, SelectPicsActivity.class);
                activity.startActivityForResult(imageIntent, 100);
                // break rather than return, so the style panel is hidden after the picker starts.
                break;

            default:
                // Unknown ids return without touching the style panel.
                return;
        }
        EditNoteActivity.hideStylePanel(activity);
    }
}
