/*
 * On every global layout pass, hides the style panel when it is showing and the root layout has
 * become shorter than the stored total height. PostFocusLayoutRunnable sets that total to
 * edit-area height plus keyboard height.
 */
package app.note.edit.listeners;

import android.view.ViewTreeObserver;

import cn.teldeza.water.edit.EditNoteActivity;

/**
 * 键盘布局变化监听器
 * 监听键盘显示/隐藏，自动调整布局
 */
public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final EditNoteActivity activity;

    public KeyboardLayoutListener(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // 键盘显示：根据屏幕高度变化调整布局
        if (EditNoteActivity.isStylePanelShowing(activity)) {
            if (EditNoteActivity.getRootLayout(activity).getHeight() < EditNoteActivity.getTotalHeight(activity)){
                EditNoteActivity.hideStylePanel(activity);
            }
        }
    }
}
