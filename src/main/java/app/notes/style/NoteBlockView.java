package app.notes.style;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;
import cn.teldeza.common.imageloader.YSNetImageView;
import cn.teldeza.water.R;

/**
 * The editor view of one NoteItem block: a to-do box, a list marker and an EditText for text
 * styles, or a picture with a remove button for style 3. The block, its EditText and its remove
 * button share one tag, which EditNoteActivity.findChildIndex matches.
 */
public class NoteBlockView extends LinearLayout {
    /**
     * Numbers the tags. The fixed prefix keeps "block5" from matching the end of "block15".
     */
    public static int tagCounter = 0;

    public NoteItem item;
    public EditText editText;
    public ImageView checkView;
    public TextView markerView;

    /**
     * A null data gives an empty plain text block.
     */
    public NoteBlockView(Context context, NoteItem data, View.OnKeyListener keyListener,
            View.OnFocusChangeListener focusListener, View.OnClickListener removeListener) {
        super(context);
        item = data != null ? data : new NoteItem();
        String tag = "block" + (++tagCounter);
        setTag(tag);
        setOrientation(HORIZONTAL);
        int padding = CommonUtils.dpToPx(context, 4);
        setPadding(padding, padding, padding, padding);

        if (item.style == 3) {
            RelativeLayout frame = new RelativeLayout(context);
            YSNetImageView imageView = new YSNetImageView(context);
            imageView.setAdjustViewBounds(true);
            frame.addView(imageView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView removeView = new ImageView(context);
            removeView.setImageResource(R.drawable.icon_close);
            removeView.setTag(tag);
            removeView.setOnClickListener(removeListener);
            int size = CommonUtils.dpToPx(context, 24);
            RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(size, size);
            removeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            frame.addView(removeView, removeParams);
            addView(frame, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (item.image != null) {
                imageView.loadImage(item.image.path);
            }
            return;
        }

        checkView = new ImageView(context);
        int box = CommonUtils.dpToPx(context, 20);
        LayoutParams boxParams = new LayoutParams(box, box);
        boxParams.gravity = Gravity.CENTER_VERTICAL;
        addView(checkView, boxParams);
        markerView = new TextView(context);
        addView(markerView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setTag(tag);
        editText.setBackgroundColor(0);
        editText.setText(item.content);
        editText.setOnKeyListener(keyListener);
        editText.setOnFocusChangeListener(focusListener);
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        applyNoteType();
    }

    public NoteItem getItem() {
        return item;
    }

    /**
     * Null for a picture block.
     */
    public EditText getEditText() {
        return editText;
    }

    public void saveText() {
        if (editText != null) {
            item.content = editText.getText().toString();
        }
    }

    /**
     * Shows the to-do box for style 5, the number for style 1 and the bullet for style 2.
     */
    public void applyStyle() {
        if (editText == null) {
            return;
        }
        checkView.setVisibility(item.style == 5 ? VISIBLE : GONE);
        checkView.setImageResource(item.isDone ? R.drawable.icon_todo_checked : R.drawable.icon_todo_unchecked);
        markerView.setVisibility(item.style == 1 || item.style == 2 ? VISIBLE : GONE);
        markerView.setText(item.style == 1 ? item.number + "." : "• ");
    }

    /**
     * Size, colour, gravity and bold / italic of the text and its marker.
     */
    public void applyTextAppearance() {
        if (editText == null) {
            return;
        }
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
        markerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
        editText.setTextColor(item.getTextColor());
        markerView.setTextColor(item.getTextColor());
        editText.setGravity(item.textGravity | Gravity.CENTER_VERTICAL);
        int style = Typeface.NORMAL;
        if (item.isBold && item.isItalic) {
            style = Typeface.BOLD_ITALIC;
        } else if (item.isBold) {
            style = Typeface.BOLD;
        } else if (item.isItalic) {
            style = Typeface.ITALIC;
        }
        editText.setTypeface(Typeface.defaultFromStyle(style));
    }

    /**
     * Underline and strike-through.
     */
    public void applyPaintFlags() {
        if (editText == null) {
            return;
        }
        int flags = Paint.ANTI_ALIAS_FLAG;
        if (item.isUnderline) {
            flags |= Paint.UNDERLINE_TEXT_FLAG;
        }
        if (item.isDeleteline) {
            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
        }
        editText.setPaintFlags(flags);
    }

    /**
     * Redraws the whole block from its item, e.g. after renumbering.
     */
    public void applyNoteType() {
        applyStyle();
        applyTextAppearance();
        applyPaintFlags();
    }

    /**
     * Focuses the text and opens the soft keyboard; a picture block has nothing to focus.
     */
    public void showKeyboard(Activity activity) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
