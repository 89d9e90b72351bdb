/*
 * Applies style-panel changes to the block that has focus. Each callback finds the block by the
 * activity's current tag, writes one field of that block's NoteItem in place and then refreshes
 * the view. Size, color and gravity skip the write and refresh when the value is unchanged; italic
 * and bold always write and refresh. Strike-through and underline refresh with applyPaintFlags
 * instead of applyTextAppearance. Every callback catches any exception, prints it and returns.
 */
package app.note.edit.listeners;

import app.notes.style.NoteBlockView;
import app.notes.style.NoteItem;
import app.notes.style.StylePanel;

import app.util.CommonUtils;

import cn.teldeza.water.edit.EditNoteActivity;

public class NoteTypeChangeListener implements StylePanel.StyleListener {

    private final EditNoteActivity activity;

    public NoteTypeChangeListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int size) { // 字体大小变化
        try {
            // The index comes from the tag stored by FocusChangeListener. If no child sits at that
            // index, ViewGroup.getChildAt returns null and getItem throws, which the catch below
            // absorbs.
            int current = EditNoteActivity.indexOfTag(activity,
                    EditNoteActivity.getCurrentTag(activity));
            NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                    .getChildAt(current);
            NoteItem updateBean = current_child.getItem();
            // Equal sizes return early, so repeated panel events cost no redraw.
            if (size != updateBean.textSize) {
                updateBean.textSize = size;
                // 更新块状态
                current_child.applyStyle();
                current_child.applyTextAppearance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onColorChanged(String color) { // 颜色变化
        try {

            int current = EditNoteActivity.indexOfTag(activity,
                    EditNoteActivity.getCurrentTag(activity));
            NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                    .getChildAt(current);
            NoteItem updateBean = current_child.getItem();
            // The color string is parsed to an int before comparing it with getTextColor, so the
            // same color is not reapplied.
            int new_color = CommonUtils.parseColor(color);
            if (new_color != updateBean.getTextColor()) {
                updateBean.setTextColor(new_color);
                // 更新块状态
                current_child.applyStyle();
                current_child.applyTextAppearance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItalicChanged(boolean italic) { // 是否斜体
        try {
            int current = EditNoteActivity.indexOfTag(activity,
                    EditNoteActivity.getCurrentTag(activity));
            NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                    .getChildAt(current);
            NoteItem updateBean = current_child.getItem();
            // There is no equality check here: the flag is written and the view refreshed on every
            // call.
            updateBean.isItalic = italic;

            // 更新块状态
            current_child.applyStyle();
            current_child.applyTextAppearance();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGravityChanged(int gravity) { // 位置变化
        try {

            int current = EditNoteActivity.indexOfTag(activity,
                    EditNoteActivity.getCurrentTag(activity));
            NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                    .getChildAt(current);
            NoteItem updateBean = current_child.getItem();
            // Same early-out as size: only a different gravity is written and redrawn.
            if (gravity != updateBean.textGravity) {
                updateBean.textGravity = gravity;
                // 更新块状态
                current_child.applyStyle();
                current_child.applyTextAppearance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBoldChanged(boolean bold) { // 是否加粗
        try {
            int current = EditNoteActivity.indexOfTag(activity,
                    EditNoteActivity.getCurrentTag(activity));
            NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                    .getChildAt(current);
            NoteItem updateBean = current_child.getItem();
            updateBean.isBold = bold;
            // 更新块状态
            current_child.applyStyle();
            current_child.applyTextAppearance();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteLineChanged(boolean deleteline) {
        try {
            int current = EditNoteActivity.indexOfTag(activity,
                    EditNoteActivity.getCurrentTag(activity));
            NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                    .getChildAt(current);
            NoteItem updateBean = current_child.getItem();
            updateBean.isDeleteline = deleteline;
            // 更新块状态
            current_child.applyStyle();
            // Strike-through is pushed with applyPaintFlags rather than applyTextAppearance, the
            // same as in onUnderlineChanged.
            current_child.applyPaintFlags();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnderlineChanged(boolean underline) {
        try {
            int current = EditNoteActivity.indexOfTag(activity,
                    EditNoteActivity.getCurrentTag(activity));
            NoteBlockView current_child = (NoteBlockView) EditNoteActivity.getBlockContainer(activity)
                    .getChildAt(current);
            NoteItem updateBean = current_child.getItem();

            // Written unconditionally, like the bold and italic flags.
            updateBean.isUnderline = underline;

            // 更新块状态
            current_child.applyStyle();
            current_child.applyPaintFlags();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
