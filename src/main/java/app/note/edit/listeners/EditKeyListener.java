/*
 * Handles Enter and Delete in the EditText of each note block, splitting and joining blocks
 * through EditNoteActivity's static accessors. On Enter, the text right of the cursor moves into a
 * new block made by insertBlock; that block copies the current block's style for styles 0, 1, 2
 * and 5, and continues the numbering for style 1. On Delete with the cursor at the start, a
 * non-zero style is reset to 0 first. When the style is already 0, the block is merged into the
 * previous one unless that one has style 3. Only ACTION_DOWN events are acted on, and v must be an
 * EditText whose tag locates its block.
 */
package app.note.edit.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.notes.style.NoteBlockView;
import app.notes.style.NoteItem;

import cn.teldeza.water.edit.EditNoteActivity;

/**
 * 编辑框按键监听器
 * 处理回车键和删除键等特殊按键
 */
public class EditKeyListener implements View.OnKeyListener {

    private final EditNoteActivity activity;

    public EditKeyListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 只处理按键按下事件
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Returning true at the end of this branch consumes Enter, so the EditText never
            // inserts a newline itself.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 回车键

                int current = EditNoteActivity.indexOfTag(activity, v.getTag());
                EditText cur_text = (EditText) v;
                String all_text = cur_text.getText().toString();

                String left_text = "";
                String right_text = "";

                // The split point is the selection start. When the cursor is at the end, the
                // branch below is skipped and right_text stays "", so the new block is empty.
                // Example: "hello" with the cursor at 2 leaves "he" here and moves "llo" on.
                int left_count = cur_text.getSelectionStart();

                if (left_count < all_text.length()) {
                    left_text = all_text.substring(0, left_count);
                    right_text = all_text.substring(left_count, all_text.length());
                    cur_text.setText(left_text);
                }

                // 创建新的笔记项
                NoteItem bean = EditNoteActivity.getItemAt(activity, current);
                // newBean stays a default item for any style other than 0, 1, 2 or 5 (style 3, for
                // example), so it inherits nothing. Style 1 is copied and counts on: a block
                // numbered 3 yields a new block numbered 4.
                NoteItem newBean = new NoteItem();
                boolean needUpdateIndex = false;
                if (bean != null) {
                    if (bean.style != 0 && bean.style != 2
                            && bean.style != 5) {
                        if (bean.style == 1) {
                            newBean.copyFrom(bean);
                            newBean.number = newBean.number + 1;
                            needUpdateIndex = true;
                        }
                    } else {
                        newBean.copyFrom(bean);
                    }
                }
                // Set after copyFrom, so the copied content is replaced by the text split off at
                // the cursor.
                newBean.content = right_text;

                // The cursor goes to position 0 of the new block, which is directly in front of
                // the moved text.
                EditNoteActivity.insertBlock(activity, current, newBean).getEditText().setSelection(0);
                // Renumbering starts at current + 1 from the new block's number, so later items
                // with the same numberTag continue after it.
                if (needUpdateIndex) {
                    EditNoteActivity.renumberList(activity, current + 1, newBean.numberTag,
                            newBean.number);
                }

                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) { // 删除键

                EditText cur_text = (EditText) v;
                // Acts only when the selection ends at 0, i.e. the cursor sits at the very start;
                // otherwise false lets the EditText delete a character normally.
                if (cur_text.getSelectionEnd() == 0) {

                    int current = EditNoteActivity.indexOfTag(activity, v.getTag());

                    // 尝试取消当前行的特殊样式
                    try {
                        // If the lookup or cast throws, the exception is printed and control falls
                        // through to the merge step.
                        NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                                .getChildAt(current);
                        NoteItem updateBean = current_child.getItem();

                        // A styled block only loses its style on this press and returns without
                        // merging, so a second Delete is needed to join it to the previous block.
                        if (updateBean.style != 0) {
                            boolean needUpdateIndex = false;
                            if (updateBean.style == 1) {
                                needUpdateIndex = true;
                            }

                            updateBean.style = 0;

                            // 更新块状态
                            current_child.applyStyle();
                            current_child.applyTextAppearance();
                            EditNoteActivity.onItemStyleChanged(activity, updateBean);
                            if (needUpdateIndex) {
                                // The number is lowered before renumbering from this index.
                                // Example: item 4 passes 3 with its numberTag.
                                updateBean.number = updateBean.number - 1;
                                EditNoteActivity.renumberList(activity, current,
                                        updateBean.numberTag, updateBean.number);
                            }
                            return false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 合并当前行到前一行
                    if (current > 0) {
                        boolean canMerge = false;

                        NoteBlockView pre_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                                .getChildAt(current - 1);
                        NoteItem preBean = pre_child.getItem();

                        // A previous block with style 3 never absorbs the current text.
                        if (preBean.style != 3) {
                            canMerge = true;
                        }

                        if (canMerge) {
                            try {
                                EditText pre_text = pre_child.getEditText();
                                String pre_all_text = pre_text.getText().toString();
                                // The text is appended first, then the current view is removed,
                                // then the previous block gets the keyboard. The cursor is placed
                                // at the old length, which is the join point: "ab" + "cd" puts it
                                // at 2.
                                pre_text.setText(pre_all_text + cur_text.getText().toString());

                                EditNoteActivity.getBlockContainer(activity).removeViewAt(current);
                                pre_child.showKeyboard(activity);
                                pre_text.setSelection(pre_all_text.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }

        }
        // Key-up events and other keys fall through with false, so the view handles them itself.
        return false;
    }
}
